/*
 * Builds the signed-in user's account screen as a support-library Fragment: a strip of counters, a
 * member-card panel that can flip to a QR code, and many entry rows that open other screens.
 * initViews binds every view, reads UserConfig.json from assets to decide per mall which rows show
 * and how they are labelled, then hides each section container whose rows all ended hidden.
 * onClick routes taps by view id to activities chosen by mall id, MallConfigDB wait flags and
 * ReleaseConfig old/new switches, and for most rows only when the user is logged in. Data arrives
 * through WebAPI POST requests whose callbacks write straight into the view fields: initData loads
 * the profile and then the card, and onResume refreshes the sign state and both sets of counts.
 * The exit_login branch undoes those writes by hand and reloads.
 */
package com.garravio.brinotra.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garravio.brinotra.LookingForwardActivity;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.config.UserConfig;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.language.LanguageControl;
import com.garravio.brinotra.mall.MallQAActivity;
import com.garravio.brinotra.message.MessageActivity;
import com.garravio.brinotra.more.MoreActivity;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.qr.QrPointsActivity;
import com.garravio.brinotra.shdyc.user.member.MemberCardPackageActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.auction.MyAuctionMainActivity;
import com.garravio.brinotra.user.checkin.MySignGiftListActivity;
import com.garravio.brinotra.user.follow.MyFollowActivity;
import com.garravio.brinotra.user.food.MyFoodMenuActivity;
import com.garravio.brinotra.user.food.MyFoodQueueListActivityV3;
import com.garravio.brinotra.user.food.MyFoodScheduledListActivityV2;
import com.garravio.brinotra.user.groupon.MyGrouponMainActivity;
import com.garravio.brinotra.user.groupon.MyGrouponMainActivityV2;
import com.garravio.brinotra.user.groupon.MyGrouponTicketsMainActivity;
import com.garravio.brinotra.user.groupon.MyGrouponTicketsMainActivityV2;
import com.garravio.brinotra.user.movie.MyMovieOrderListActivity;
import com.garravio.brinotra.user.movie.MyMovieOrderListActivityV2;
import com.garravio.brinotra.user.park.MyParkBindActivity;
import com.garravio.brinotra.user.park.MyParkListActivityV2;
import com.garravio.brinotra.user.park.MyParkListActivityV3;
import com.garravio.brinotra.user.park.MyParkPaymentListActivity;
import com.garravio.brinotra.user.park.MyParkPaymentListActivityV2;
import com.garravio.brinotra.user.preferential.MyPreferentialActivityV2;
import com.garravio.brinotra.user.preferential.MyPreferentialActivityV3;
import com.garravio.brinotra.user.sale.MySaleMainActivity;
import com.garravio.brinotra.user.sale.MySaleMainActivityV2;
import com.garravio.brinotra.user.sale.MySaleMainTicketsActivity;
import com.garravio.brinotra.user.sale.MySaleTicketsListActivity;
import com.garravio.brinotra.user.tickets.CoolTicketsListActivity;
import com.garravio.brinotra.user.tickets.MallVipCarPointQueryActivity;
import com.garravio.brinotra.user.tickets.MallVipConsumePointQueryActivity;
import com.garravio.brinotra.user.tickets.MyCashTicketsListActivity;
import com.garravio.brinotra.user.tickets.MyRaffleTicketsListActivity;
import com.garravio.brinotra.user.vipcard.MyVipCardsActivityV3;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.SignUtil;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.DlhlgcUtil;
import com.garravio.brinotra.util.app.ShdycUtil;
import com.garravio.brinotra.util.app.ShxsjUtil;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.util.app.XtjUtil;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.vipcard.MallVipCardQRActivity;
import com.garravio.brinotra.vipcard.MallVipConsumeQueryActivityV2;
import com.garravio.brinotra.vipcard.MallVipGiftTicketListActivityV2;
import com.garravio.brinotra.vipcard.MallVipPointPasswordActivity;
import com.garravio.brinotra.vipcard.MallVipPointsExchangeListActivityV2;
import com.garravio.brinotra.vipcard.MallVipPointsQureyListActivityV2;
import com.garravio.brinotra.vipcard.MallVipPreferentialTicketsListActivity;
import com.garravio.brinotra.vipcard.ModifyVipCardInfoActivityV2;
import com.garravio.brinotra.vipcard.ModifyVipCardInfoActivityV3;
import com.garravio.brinotra.vipcard.shxsj.MallVipXsjPointsQureyListMainActivity;
import com.garravio.brinotra.vipcard.wfj.MallVipWfjPointsQureyListActivityV2;
import com.garravio.brinotra.vipcard.wfj.WfjbhMyVipCardsListActivity;
import com.garravio.brinotra.vipcard.xyh.ModifyXyhVipCardInfoActivity;
import com.garravio.brinotra.webview.CydycFoodWebViewActivity;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.areaPicker.FileUtil;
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
 * Implements View.OnClickListener itself, so openClick can register this one object on every row
 * and onClick can tell the rows apart by view id. A registered row whose id has no branch in
 * onClick does nothing when tapped, and so does any row that openClick skips.
 */
public class UserFragmentV2 extends Fragment implements View.OnClickListener {
    /**
     * Host activity, captured in initViews. Every later step goes through it: the config
     * databases, web requests, string resources and starting other screens. initViews must
     * therefore run before any of them, and onCreateView makes sure it does.
     */
    private Activity mActivity;
    private ImageView my_avatar_v2;
    private TextView my_name_v2;
    private TextView myCardV2;

    private LinearLayout myFollowLayout;
    /**
     * True while the card face is showing and false while the QR code is. displayCardOrQR flips
     * it, and both getMyVipCard and the exit_login branch set it back to true together with the
     * show-QR icon, so the two stay in step.
     */
    private boolean isShowCard = true;
    /**
     * Card number taken from "cn" in the last successful card response. It stays empty until such
     * a response arrives, and the qr_img_show tap passes it unchanged to MallVipCardQRActivity.
     */
    private String cardNumber = "";
    /**
     * Read from the fragment argument "noHeader". It stays false when the argument is absent or
     * there are no arguments at all. A true value hides the Header view at the end of initViews.
     */
    private boolean noHeader = false;
    private TextView myFollowNumber;
    private LinearLayout mySignLayout;
    private TextView mySignNumber, mSignTextView;
    private ImageView mUnsignImgView;
    private LinearLayout myMsgLayout;
    private TextView myMsgNumber;
    private RelativeLayout myWushang, myWushangRel;

    private LinearLayout myScoreLayout;
    private TextView myScoreNumber;
    private TextView mall_vipcard_nocard;
    private TextView exitLogin;
    private TextView card_mall_name_text;
    private TextView card_mall_vip;
    private LinearLayout card_style_lin;
    /**
     * Rounded background built by downCardBGImage. displayCardOrQR puts it back when the panel
     * switches from the QR code to the card face. It stays null until a "bgi" image has finished
     * downloading.
     */
    private BitmapDrawable cardBitmap;
    private RelativeLayout feedback_layout_v3;

    private RelativeLayout improve_info_layout_v3;
    private RelativeLayout my_park, myLsjLayout;
    private RelativeLayout my_park_layout_v2;
    private RelativeLayout myRightLayout;
    private RelativeLayout myPasswordLayout;
    private RelativeLayout myPointRegisterLayout;
    private RelativeLayout myPointQueryLayout;
    private RelativeLayout mySignGiftLayout;
    private RelativeLayout my_sale_tickets_layout_v2, my_sale_layout_v2, my_grouppurchase_layout_v2;
    private RelativeLayout my_groupon_layout_v2;
    private RelativeLayout my_park_payment_layout_v2;

    private RelativeLayout my_promotion_layout_v2;
    private RelativeLayout myActivityLayoutV2;

    private RelativeLayout myCashLayout;
    private RelativeLayout my_card_layout_v2;
    private RelativeLayout my_vipcard_layout_v2;
    private RelativeLayout myGiftTicketLayout;

    private RelativeLayout my_movie_layout_v2;
    private RelativeLayout my_ticket_layout_v2;
    private RelativeLayout my_book_layout_v2;
    private RelativeLayout my_menu_layout_v2;
    private RelativeLayout myGameTicketLayout;
    private RelativeLayout myLotteryTicketLayout;
    private RelativeLayout myCydycTakeoutLayoutV2;
    private RelativeLayout myCydycMenuLayoutV2;
    private RelativeLayout myCydycBookLayoutV2;
    private RelativeLayout myCydycQueueLayoutV2;
    private RelativeLayout myCydycGroupLayoutV2;
    private RelativeLayout myCydycEvaluationLayoutV2;
    private RelativeLayout myCydycPaymentLayoutV2;
    private RelativeLayout myLuckDrawLayout;
    private RelativeLayout myConsumePointLayout;

    private RelativeLayout myConsumeLogLayout;
    private RelativeLayout myParkPointLayout;
    private RelativeLayout myParkFindCarLayout;
    private RelativeLayout myParkBindLayout;
    private RelativeLayout myAuctionLayoutV2;
    private RelativeLayout monthInfoLayout;

    private LinearLayout my_card_v2_layout;
    private TextView myCardScore, myCardScoreText;
    private TextView myCardNumber;
    private ImageView qrImgShow;
    private ImageView qrImg;
    private FrameLayout vipcardCon;
    private RelativeLayout vipRel;
    private LinearLayout my_avatar_layout_v2;
    private RelativeLayout myTicketpackage, unionUnitLayout;

    /**
     * Time-of-day suffixes, each starting with a space. getTodaySignStatus passes them to
     * Common.getToday to build the "st" and "et" bounds of today's check-in query.
     */
    public static final String TODAYSTART = " 00:00:00";
    public static final String TODAYEND = " 23:59:59";

    private TextView myGrouponCountV2, myPromotionCountV2, myActivityCountV2,
            myGameTicketCountV2, myCoolCountV2;
    private TextView mySaleTicketsCountV2, mySignGiftTicketCountV2;// 销券
    private TextView myGiftTicketCountV2;
    private TextView myGroupPurchaseCountV2, mySaleCountV2;
    private TextView myMovieCountV2;
    private TextView myAuctionCountV2;

    private TextView myTicketCountV2, myBookCountV2, myMenuCountV2;

    private TextView myCydycTakeoutCountV2;
    private TextView myCydycMenuCountV2;
    private TextView myCydycBookCountV2;
    private TextView myCydycQueueCountV2;
    private TextView myCydycGroupCountV2;
    private TextView myCydycEvaluationCountV2;
    private TextView myCydycPaymentCountV2;

    private TextView myParkCountV2, myParkPaymentCountV2;
    private ScrollView personalScrollView;
    private RelativeLayout myOrderLayout;
    private RelativeLayout myBookingOrder, echelonKeepLayout;
    private RelativeLayout myAppointment;
    private RelativeLayout childrenPassportLayout;
    private RelativeLayout myFood;
    private RelativeLayout myMore;
    private LinearLayout cydycFeedbackService, myHorizontalLin;

    private RelativeLayout giftExchangeLayout;
    private RelativeLayout myCoolTicketLayout;
    /**
     * Loading dialog for the latest getUrl call. Each call replaces it. The dialog's cancel
     * handler and both request callbacks all dismiss this same field.
     */
    private LoadingDialog dialog;
    /**
     * Shared by most onClick branches and by getUrl's response handler. Each branch assigns a
     * fresh Intent before adding extras and starting it, so no extras carry over from one tap to
     * the next.
     */
    private Intent intent;

    /**
     * Shared by the initData and getTodaySignStatus callbacks. Each callback overwrites it with
     * its own parsed response and reads it only within that same callback. Volley delivers both
     * callbacks on the main thread, so they never run at the same time.
     */
    private JSONObject jsonObj;
    /**
     * Avatar URL taken from the profile field "a". It is also stored as the tag of the avatar view
     * before any download starts.
     */
    private String strAvatar;
    /**
     * Starts empty and is overwritten with MallConfig.getCheckinUrl whenever getMenuInfo finds a
     * stored config.
     */
    private String checkInUrl = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates user_fragment_v6 and binds everything through initViews before touching
        // exitLogin, because that field is only assigned inside initViews. With no stored token
        // the logout link is hidden, and initData then returns without sending a request.
        View view = inflater.inflate(R.layout.user_fragment_v6, container, false);
        initViews(view);
        String userToken = UserData.getUserToken(getActivity());
        Common.buryPrintln("onCreateView");
        if (TextUtils.isEmpty(userToken)) {
            Common.buryPrintln("userToken == null");
            exitLogin.setVisibility(View.GONE);
        }
        initData();
        return view;
    }

    /**
     * Picks one box background using UserConfig flags, not the visibilities set from
     * UserConfig.json. When follow and sign are both allowed, the sign box gets the right-edge
     * background. Otherwise only the score box changes, to the middle background. It runs last in
     * initViews, after every box has been bound.
     */
    private void buildBox() {
        if (UserConfig.isShowFollow(mActivity) && UserConfig.isShowSign(mActivity)) {
            mySignLayout.setBackgroundResource(R.drawable.ic_my_box_right);
        } else {
            myScoreLayout.setBackgroundResource(R.drawable.ic_my_box_middle);
        }
    }

    /**
     * Binds the views, applies the per-mall layout from UserConfig.json, hides section containers
     * left with no visible rows, and then sets up the header, click listeners and box backgrounds.
     * The container checks must come after the config loop, because controlUserItem is what
     * changes row visibility. Rows the config never mentions keep the visibility given in the
     * layout XML.
     */
    public void initViews(View view) {
        // Arguments are optional. Without them noHeader keeps its default of false, and the header
        // stays visible.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            noHeader = mBundle.getBoolean("noHeader", false);
        }
        mActivity = getActivity();
        vipRel = (RelativeLayout) view.findViewById(R.id.vip_rel);
        // On Android, setting a click listener, even a null one, marks the view clickable. Taps on
        // the VIP section's background are therefore consumed by it and do nothing.
        vipRel.setOnClickListener(null);
        card_style_lin = (LinearLayout) view.findViewById(R.id.card_style_lin);
        card_mall_name_text = (TextView) view.findViewById(R.id.card_mall_name_text);
        card_mall_vip = (TextView) view.findViewById(R.id.card_mall_vip);
        mall_vipcard_nocard = (TextView) view.findViewById(R.id.mall_vipcard_nocard);

        myTicketpackage = (RelativeLayout) view.findViewById(R.id.myticketpackage);
        // Same treatment as vipRel: the ticket-package container becomes clickable but has no
        // handler.
        myTicketpackage.setOnClickListener(null);

        myCoolTicketLayout = (RelativeLayout) view.findViewById(R.id.my_cool_ticket_layout_v3);
        myCoolCountV2 = (TextView) view.findViewById(R.id.my_cool_ticket_count_v2);
        myHorizontalLin = (LinearLayout) view.findViewById(R.id.my_horizontal_lin);
        myScoreLayout = (LinearLayout) view.findViewById(R.id.my_score_layout);
        myScoreNumber = (TextView) view.findViewById(R.id.my_score_number);
        myFollowLayout = (LinearLayout) view.findViewById(R.id.my_follow_layout);
        myFollowNumber = (TextView) view.findViewById(R.id.my_follow_number);
        mySignLayout = (LinearLayout) view.findViewById(R.id.my_sign_layout);
        mySignNumber = (TextView) view.findViewById(R.id.my_sign_number);
        mSignTextView = (TextView) view.findViewById(R.id.sign_text);
        mUnsignImgView = (ImageView) view.findViewById(R.id.unsigned_point_img);
        myMsgLayout = (LinearLayout) view.findViewById(R.id.my_msg_layout);
        myMsgNumber = (TextView) view.findViewById(R.id.my_msg_number);

        myConsumePointLayout = (RelativeLayout) view.findViewById(R.id.my_consume_point_layout_v3);
        myParkPointLayout = (RelativeLayout) view.findViewById(R.id.my_park_point_layout_v2);
        myConsumeLogLayout = (RelativeLayout) view.findViewById(R.id.my_consume_log_layout_v2);
        giftExchangeLayout = (RelativeLayout) view.findViewById(R.id.giftexchange_layout_v3);
        myRightLayout = (RelativeLayout) view.findViewById(R.id.my_right_layout_v3);
        myPasswordLayout = (RelativeLayout) view.findViewById(R.id.my_password_layout_v3);
        myPointRegisterLayout = (RelativeLayout) view.findViewById(R.id.my_point_register_layout_v3);
        myPointQueryLayout = (RelativeLayout) view.findViewById(R.id.my_point_query_layout_v3);

        my_vipcard_layout_v2 = (RelativeLayout) view.findViewById(R.id.my_vipcard_layout_v2);
        my_card_layout_v2 = (RelativeLayout) view.findViewById(R.id.my_card_layout_v2);

        feedback_layout_v3 = (RelativeLayout) view.findViewById(R.id.feedback_layout_v3);
        myAppointment = (RelativeLayout) view.findViewById(R.id.my_appointment);
        myBookingOrder = (RelativeLayout) view.findViewById(R.id.my_booking_order);
        echelonKeepLayout = (RelativeLayout) view.findViewById(R.id.echelon_keep_v3);
        monthInfoLayout = (RelativeLayout) view.findViewById(R.id.month_info_layout_v3);
        unionUnitLayout = (RelativeLayout) view.findViewById(R.id.union_unit_layout_v3);
        childrenPassportLayout = (RelativeLayout) view.findViewById(R.id.children_passport_layout_v3);

        improve_info_layout_v3 = (RelativeLayout) view.findViewById(R.id.improve_info_layout_v3);
        my_groupon_layout_v2 = (RelativeLayout) view.findViewById(R.id.my_groupon_layout_v2);
        myGrouponCountV2 = (TextView) view.findViewById(R.id.my_groupon_count_v2);

        my_promotion_layout_v2 = (RelativeLayout) view.findViewById(R.id.my_promotion_layout_v2);
        myPromotionCountV2 = (TextView) view.findViewById(R.id.my_promotion_count_v2);

        myActivityLayoutV2 = (RelativeLayout) view.findViewById(R.id.my_activity_layout_v2);
        myActivityCountV2 = (TextView) view.findViewById(R.id.my_activity_count_v2);
        myCashLayout = (RelativeLayout) view.findViewById(R.id.my_cash_layout_v2);

        mySignGiftLayout = (RelativeLayout) view.findViewById(R.id.my_sign_gift_ticket_layout_v3);
        mySignGiftTicketCountV2 = (TextView) view.findViewById(R.id.my_sign_gift_ticket_count_v2);
        my_sale_tickets_layout_v2 = (RelativeLayout) view
                .findViewById(R.id.my_sale_tickets_layout_v2);
        mySaleTicketsCountV2 = (TextView) view.findViewById(R.id.my_sale_tickets_count_v2);

        myGiftTicketLayout = (RelativeLayout) view.findViewById(R.id.my_gift_ticket_layout_v3);
        myGiftTicketCountV2 = (TextView) view.findViewById(R.id.my_gift_ticket_count_v2);
        myGameTicketLayout = (RelativeLayout) view.findViewById(R.id.my_game_ticket_layout_v3);
        myGameTicketCountV2 = (TextView) view.findViewById(R.id.my_game_ticket_count_v2);
        myLotteryTicketLayout = (RelativeLayout) view.findViewById(R.id.my_lottery_ticket_layout_v3);
        myLuckDrawLayout = (RelativeLayout) view.findViewById(R.id.my_luck_draw_layout_v3);

        myOrderLayout = (RelativeLayout) view.findViewById(R.id.my_order_layout);
        my_movie_layout_v2 = (RelativeLayout) view.findViewById(R.id.my_movie_layout_v2);
        myMovieCountV2 = (TextView) view.findViewById(R.id.my_movie_count_v2);
        my_sale_layout_v2 = (RelativeLayout) view.findViewById(R.id.my_sale_layout_v2);
        mySaleCountV2 = (TextView) view.findViewById(R.id.my_sale_count_v2);
        my_grouppurchase_layout_v2 = (RelativeLayout) view
                .findViewById(R.id.my_grouppurchase_layout_v2);
        myGroupPurchaseCountV2 = (TextView) view.findViewById(R.id.my_grouppurchase_count_v2);
        myAuctionLayoutV2 = (RelativeLayout) view.findViewById(R.id.my_auction_layout_v2);
        myAuctionCountV2 = (TextView) view.findViewById(R.id.my_auction_count_v2);
        myLsjLayout = (RelativeLayout) view.findViewById(R.id.my_lsj_layout_v2);

        my_park = (RelativeLayout) view.findViewById(R.id.my_park);
        my_park_layout_v2 = (RelativeLayout) view.findViewById(R.id.my_park_layout_v2);
        my_park_payment_layout_v2 = (RelativeLayout) view
                .findViewById(R.id.my_park_payment_layout_v2);
        myParkPaymentCountV2 = (TextView) view.findViewById(R.id.my_park_payment_count_v2);
        myParkFindCarLayout = (RelativeLayout) view.findViewById(R.id.my_park_find_car_layout_v2);
        myParkBindLayout = (RelativeLayout) view.findViewById(R.id.my_park_bind_layout_v2);

        myFood = (RelativeLayout) view.findViewById(R.id.my_food);

        my_ticket_layout_v2 = (RelativeLayout) view.findViewById(R.id.my_ticket_layout_v2);
        myTicketCountV2 = (TextView) view.findViewById(R.id.my_ticket_count_v2);

        my_book_layout_v2 = (RelativeLayout) view.findViewById(R.id.my_book_layout_v2);
        myBookCountV2 = (TextView) view.findViewById(R.id.my_book_count_v2);

        my_menu_layout_v2 = (RelativeLayout) view.findViewById(R.id.my_menu_layout_v2);
        myMenuCountV2 = (TextView) view.findViewById(R.id.my_menu_count_v2);
        // ========== 餐饮模块 ==========
        myCydycTakeoutLayoutV2 = (RelativeLayout) view
                .findViewById(R.id.my_cydyc_takeout_layout_v2);
        myCydycTakeoutCountV2 = (TextView) view.findViewById(R.id.my_cydyc_takeout_count_v2);
        myCydycMenuLayoutV2 = (RelativeLayout) view.findViewById(R.id.my_cydyc_menu_layout_v2);
        myCydycMenuCountV2 = (TextView) view.findViewById(R.id.my_cydyc_menu_count_v2);
        myCydycBookLayoutV2 = (RelativeLayout) view.findViewById(R.id.my_cydyc_book_layout_v2);
        myCydycBookCountV2 = (TextView) view.findViewById(R.id.my_cydyc_book_count_v2);
        myCydycQueueLayoutV2 = (RelativeLayout) view.findViewById(R.id.my_cydyc_queue_layout_v2);
        myCydycQueueCountV2 = (TextView) view.findViewById(R.id.my_cydyc_queue_count_v2);
        myCydycGroupLayoutV2 = (RelativeLayout) view.findViewById(R.id.my_cydyc_group_layout_v2);
        myCydycGroupCountV2 = (TextView) view.findViewById(R.id.my_cydyc_group_count_v2);
        myCydycEvaluationLayoutV2 = (RelativeLayout) view
                .findViewById(R.id.my_cydyc_evaluation_layout_v2);
        myCydycEvaluationCountV2 = (TextView) view.findViewById(R.id.my_cydyc_evaluation_count_v2);
        myCydycPaymentLayoutV2 = (RelativeLayout) view
                .findViewById(R.id.my_cydyc_payment_layout_v2);
        myCydycPaymentCountV2 = (TextView) view.findViewById(R.id.my_cydyc_payment_count_v2);

        // ==========餐饮模块 ==========
        monthInfoLayout = (RelativeLayout) view.findViewById(R.id.month_info_layout_v3);
        myMore = (RelativeLayout) view.findViewById(R.id.my_more_v2);
        cydycFeedbackService = (LinearLayout) view.findViewById(R.id.cydyc_feedback_service);
        myWushang = (RelativeLayout) view.findViewById(R.id.my_wushang);
        myWushangRel = (RelativeLayout) view.findViewById(R.id.my_wushang_rel);
        // Only malls that CydycUtil recognises by mid make the feedback and service strip visible.
        // For every other mall the strip keeps its XML visibility.
        if (CydycUtil.isCydycByMid(mActivity)) {
            cydycFeedbackService.setVisibility(View.VISIBLE);

        }

        // UserConfig.json in assets holds an array of objects, each with a "mid" and a "d" array
        // of item settings. The first pass looks for the running mall id from Common.getMid. A
        // second pass runs when nothing matched or the match had an empty "d", and looks for the
        // id in the R.string.mid resource instead.
        String strT = FileUtil.readAssets(mActivity, "UserConfig.json");
        JSONArray config = null;
        try {
            JSONArray json = new JSONArray(strT);
            if (json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {
                    // optString returns an empty string for a missing "mid". An entry without one
                    // therefore matches only a mall id that is itself empty.
                    if (json.optJSONObject(i).optString("mid").equals(Common.getMid(mActivity))) {
                        config = json.optJSONObject(i).optJSONArray("d");
                        break;
                    }

                }
                // Example: if Common.getMid returns "7" and no entry has mid "7", config is still
                // null here and the resource id is tried. If neither id matches, config stays
                // null, the item loop below is skipped and every row keeps its XML visibility.
                if (config == null || config.length() == 0) {
                    for (int i = 0; i < json.length(); i++) {
                        if (json.optJSONObject(i).optString("mid")
                                .equals(mActivity.getResources().getString(R.string.mid))) {
                            config = json.optJSONObject(i).optJSONArray("d");
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Only the JSONArray constructor in this block can throw JSONException, because the
            // opt getters return defaults instead of throwing. A parse failure therefore leaves
            // config null, and the layout keeps its XML visibilities.
            e.printStackTrace();
        }
        // Each entry of "d" describes one row: "item_num" picks the row, "is" shows or hides it,
        // and "item_name" or "item_name_en" supplies its label.
        if (config != null) {

            for (int i = 0; i < config.length(); i++) {

                // optInt returns 0 for a missing field. An entry without "item_num" therefore
                // falls into controlUserItem's default and changes nothing. One without "is"
                // counts as 0 and hides its row.
                int item = config.optJSONObject(i).optInt("item_num");
                // LanguageControl picks between the two name fields of the entry. Which one it
                // returns is decided inside that class.
                LanguageControl lControl = new LanguageControl(mActivity);
                String itemNameString = lControl.getStringInJSON(config.optJSONObject(i),
                        "item_name", "item_name_en");
                int is = config.optJSONObject(i).optInt("is");
                Common.println("UserFragmentV5 =========== " + i + ", item: " + item
                        + ", itemNameString: " + itemNameString + ", is: " + is);
                // Entries are applied in file order, so when two entries share an item_num the
                // later one decides the row's visibility and label.
                controlUserItem(item, itemNameString, is, view);
            }

        }
        // The top strip of counters stays only while at least one of the score, follow, sign and
        // message boxes (items 1 to 4) is still visible.
        if (myScoreLayout.getVisibility() == View.GONE && myFollowLayout.getVisibility() == View.GONE
                && mySignLayout.getVisibility() == View.GONE
                && myMsgLayout.getVisibility() == View.GONE) {
            myHorizontalLin.setVisibility(View.GONE);
        } else {
            myHorizontalLin.setVisibility(View.VISIBLE);
        }

        // The parking container hides when its list, payment and bind rows are all gone. The
        // find-car row (item 38) is not part of this test. Nothing here shows the container again,
        // so a container hidden in the XML stays hidden.
        if (my_park_layout_v2.getVisibility() == View.GONE
                && my_park_payment_layout_v2.getVisibility() == View.GONE
                && myParkBindLayout.getVisibility() == View.GONE) {
            my_park.setVisibility(View.GONE);
        }
        // The VIP section depends on sixteen rows: config items 5 to 19 plus item 50, the booking
        // order. The improve-info row (item 20) is not part of this test, so on its own it does
        // not keep the section visible.
        if (myConsumePointLayout.getVisibility() == View.GONE
                && myParkPointLayout.getVisibility() == View.GONE
                && myConsumeLogLayout.getVisibility() == View.GONE
                && giftExchangeLayout.getVisibility() == View.GONE
                && myRightLayout.getVisibility() == View.GONE
                && myPasswordLayout.getVisibility() == View.GONE
                && myPointRegisterLayout.getVisibility() == View.GONE
                && myPointQueryLayout.getVisibility() == View.GONE
                && my_vipcard_layout_v2.getVisibility() == View.GONE
                && my_card_layout_v2.getVisibility() == View.GONE
                && feedback_layout_v3.getVisibility() == View.GONE
                && myBookingOrder.getVisibility() == View.GONE
                && echelonKeepLayout.getVisibility() == View.GONE
                && monthInfoLayout.getVisibility() == View.GONE
                && unionUnitLayout.getVisibility() == View.GONE
                && childrenPassportLayout.getVisibility() == View.GONE) {
            vipRel.setVisibility(View.GONE);
        } else {
            vipRel.setVisibility(View.VISIBLE);
        }
        // The ticket package needs at least one of items 21 to 27. The game, lottery, luck-draw
        // and cool rows (items 28 to 31) do not keep it visible on their own.
        if (my_groupon_layout_v2.getVisibility() == View.GONE
                && my_promotion_layout_v2.getVisibility() == View.GONE
                && myActivityLayoutV2.getVisibility() == View.GONE
                && myCashLayout.getVisibility() == View.GONE
                && mySignGiftLayout.getVisibility() == View.GONE
                && my_sale_tickets_layout_v2.getVisibility() == View.GONE
                && myGiftTicketLayout.getVisibility() == View.GONE) {
            myTicketpackage.setVisibility(View.GONE);
        } else {
            myTicketpackage.setVisibility(View.VISIBLE);
        }

        // The orders section depends on the movie, sale, group-purchase and Lsj rows (items 32 to
        // 35). The auction row (item 52) is not checked.
        if (my_movie_layout_v2.getVisibility() == View.GONE
                && my_sale_layout_v2.getVisibility() == View.GONE
                && my_grouppurchase_layout_v2.getVisibility() == View.GONE
                && myLsjLayout.getVisibility() == View.GONE) {
            myOrderLayout.setVisibility(View.GONE);
        } else {
            myOrderLayout.setVisibility(View.VISIBLE);
        }
        if (my_park_layout_v2.getVisibility() == View.GONE
                && my_park_payment_layout_v2.getVisibility() == View.GONE
                && myParkBindLayout.getVisibility() == View.GONE) {
            my_park.setVisibility(View.GONE);
        }
        // The food container hides only when its queue, book and menu rows and the first six Cydyc
        // rows are all gone. The Cydyc payment row (item 49) is not part of this test. As with
        // parking, this code only ever hides the container.
        if (my_ticket_layout_v2.getVisibility() == View.GONE
                && my_book_layout_v2.getVisibility() == View.GONE
                && my_menu_layout_v2.getVisibility() == View.GONE
                && myCydycTakeoutLayoutV2.getVisibility() == View.GONE
                && myCydycMenuLayoutV2.getVisibility() == View.GONE
                && myCydycBookLayoutV2.getVisibility() == View.GONE
                && myCydycQueueLayoutV2.getVisibility() == View.GONE
                && myCydycGroupLayoutV2.getVisibility() == View.GONE
                && myCydycEvaluationLayoutV2.getVisibility() == View.GONE) {
            myFood.setVisibility(View.GONE);
        }
        // The appointment container depends on the single booking-order row. The wushang container
        // below depends only on its own row, item 65.
        if (myBookingOrder.getVisibility() == View.GONE) {
            myAppointment.setVisibility(View.GONE);
        }
        // Like the other containers here, myWushang is only hidden, never re-shown, so its XML
        // visibility is the starting point.
        if (myWushangRel.getVisibility() == View.GONE) {
            myWushang.setVisibility(View.GONE);
        }

        // These views are not touched by the config loop, so they are bound only now. exitLogin is
        // among them, which is why onCreateView reads that field only after initViews returns.
        myCardV2 = (TextView) view.findViewById(R.id.my_card_v2);
        my_avatar_v2 = (ImageView) view.findViewById(R.id.my_avatar_v2);
        my_name_v2 = (TextView) view.findViewById(R.id.my_name_v2);
        my_card_v2_layout = (LinearLayout) view.findViewById(R.id.my_card_v2_layout);
        my_avatar_layout_v2 = (LinearLayout) view.findViewById(R.id.my_avatar_layout_v2);
        myCardScore = (TextView) view.findViewById(R.id.my_card_score);
        myCardScoreText = (TextView) view.findViewById(R.id.my_card_score_text);
        myCardNumber = (TextView) view.findViewById(R.id.my_card_number);
        exitLogin = (TextView) view.findViewById(R.id.exit_login);
        personalScrollView = (ScrollView) view.findViewById(R.id.personalScrollView);
        vipcardCon = (FrameLayout) view.findViewById(R.id.vipcard_con);
        qrImgShow = (ImageView) view.findViewById(R.id.qr_img_show);
        qrImg = (ImageView) view.findViewById(R.id.qr_img);

        // The header's left button is always hidden. The header as a whole is hidden only when the
        // "noHeader" argument was true.
        header = (Header) view.findViewById(R.id.header);
        header.setLeftVisibility(View.GONE);
        header.setHeaderText(R.string.user_fragment_v6_header_text);
        if (noHeader) {
            header.setVisibility(View.GONE);
        }
        // Listeners are attached after the visibility pass. Rows hidden by it still receive a
        // listener, but a view that is GONE gets no touch events.
        openClick();
        buildBox();
    }

    /**
     * Title bar bound in initViews.
     */
    private Header header;

    /**
     * Registers this fragment as the click listener of each tappable row. Rows such as
     * myParkFindCarLayout, myBookingOrder, monthInfoLayout, unionUnitLayout, echelonKeepLayout and
     * childrenPassportLayout get no listener here, so they do not react to taps even when visible.
     */
    public void openClick() {
        my_groupon_layout_v2.setOnClickListener(this);
        my_promotion_layout_v2.setOnClickListener(this);
        myActivityLayoutV2.setOnClickListener(this);
        my_card_layout_v2.setOnClickListener(this);
        my_grouppurchase_layout_v2.setOnClickListener(this);
        my_sale_tickets_layout_v2.setOnClickListener(this);
        my_sale_layout_v2.setOnClickListener(this);

        my_movie_layout_v2.setOnClickListener(this);

        my_ticket_layout_v2.setOnClickListener(this);
        my_book_layout_v2.setOnClickListener(this);
        my_menu_layout_v2.setOnClickListener(this);

        my_avatar_layout_v2.setOnClickListener(this);
        myMsgLayout.setOnClickListener(this);
        myFollowLayout.setOnClickListener(this);
        mySignLayout.setOnClickListener(this);
        myScoreLayout.setOnClickListener(this);
        exitLogin.setOnClickListener(this);

        myPointRegisterLayout.setOnClickListener(this);
        myPointQueryLayout.setOnClickListener(this);
        myGiftTicketLayout.setOnClickListener(this);
        mySignGiftLayout.setOnClickListener(this);
        my_park_layout_v2.setOnClickListener(this);
        my_park_payment_layout_v2.setOnClickListener(this);

        feedback_layout_v3.setOnClickListener(this);
        improve_info_layout_v3.setOnClickListener(this);
        my_vipcard_layout_v2.setOnClickListener(this);
        myGameTicketLayout.setOnClickListener(this);

        // ========== 绑定餐饮服务的点击 ==========
        myCydycTakeoutLayoutV2.setOnClickListener(this);
        myCydycMenuLayoutV2.setOnClickListener(this);
        myCydycBookLayoutV2.setOnClickListener(this);
        myCydycQueueLayoutV2.setOnClickListener(this);
        myCydycGroupLayoutV2.setOnClickListener(this);
        myCydycEvaluationLayoutV2.setOnClickListener(this);
        myCydycPaymentLayoutV2.setOnClickListener(this);
        // ========== 绑定餐饮服务的点击 ==========

        myLotteryTicketLayout.setOnClickListener(this);
        myLsjLayout.setOnClickListener(this);

        myParkBindLayout.setOnClickListener(this);
        myCashLayout.setOnClickListener(this);
        myLuckDrawLayout.setOnClickListener(this);
        myConsumePointLayout.setOnClickListener(this);
        myParkPointLayout.setOnClickListener(this);
        myConsumeLogLayout.setOnClickListener(this);
        giftExchangeLayout.setOnClickListener(this);
        myRightLayout.setOnClickListener(this);
        myPasswordLayout.setOnClickListener(this);
        qrImgShow.setOnClickListener(this);
        myCoolTicketLayout.setOnClickListener(this);
        myMore.setOnClickListener(this);
        myAuctionLayoutV2.setOnClickListener(this);
        myWushangRel.setOnClickListener(this);

    }

    /**
     * Dispatches a tap by view id. The More entry and the avatar are checked before the login
     * test. Every other id is handled only while UserUtil.isLogin is true, so a logged-out tap on
     * those rows does nothing.
     */
    @Override
    public void onClick(View v) {
        // The More screen opens whether or not the user is logged in. It matches either of two
        // ids, and only my_more_v2 is registered in openClick.
        if (v.getId() == R.id.my_more_setting || v.getId() == R.id.my_more_v2) {

            intent = new Intent(mActivity, MoreActivity.class);
            mActivity.startActivity(intent);


        } else if (v.getId() == R.id.my_avatar_layout_v2) {
            // The avatar needs a login. When the user is logged out the tap is ignored, just as
            // for the rows below.
            if (!UserUtil.isLogin(mActivity)) {

            } else {

                intent = new Intent(mActivity, AccountActivity.class);
                // Started from the host activity with request code 1000, so the result is
                // delivered to the activity's onActivityResult. The support fragment framework
                // forwards results to a fragment only for requests started through the fragment's
                // own startActivityForResult, as the QR scan below is.
                mActivity.startActivityForResult(intent, 1000);

            }

        } else {
            // From here on, every branch runs only for a logged-in user.
            if (!UserUtil.isLogin(mActivity)) {

            } else {
                if (v.getId() == R.id.feedback_layout_v3) {
                    intent = new Intent(mActivity, MallQAActivity.class);
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.improve_info_layout_v3) {
                    // The behaviour record is tagged with this class's name. getClass().toString()
                    // gives "class com.garravio.brinotra.user.UserFragmentV2", and removing "class
                    // " leaves the fully qualified name.
                    Common.uploadBehavior(mActivity, UserActions.UserActionEnum.MallCardInfoModify,
                            this.getClass().toString().replace("class ", ""));
                    // Mall id "43" has its own edit screen, checked before the login-style switch.
                    // Otherwise ReleaseConfig.isOldLogin picks the V2 screen, and the V3 screen is
                    // started with isFromMallVip set to true.
                    if (Common.getMid(mActivity).equals("43")) {
                        intent = new Intent(mActivity, ModifyXyhVipCardInfoActivity.class);
                        mActivity.startActivity(intent);
                    } else if (ReleaseConfig.isOldLogin(mActivity)) {
                        intent = new Intent(mActivity, ModifyVipCardInfoActivityV2.class);
                        mActivity.startActivity(intent);
                    } else {
                        intent = new Intent(mActivity, ModifyVipCardInfoActivityV3.class);
                        intent.putExtra("isFromMallVip", true);
                        mActivity.startActivity(intent);
                    }
                } else if (v.getId() == R.id.my_groupon_layout_v2) {
                    // Most entry rows follow one pattern. The module's wait flag in MallConfigDB
                    // comes first and opens LookingForwardActivity. After that, a ReleaseConfig
                    // old/new switch picks the older or newer screen. Example: with groupon not
                    // waiting and isOldGroupon false, the tap opens
                    // MyGrouponTicketsMainActivityV2. The config is read afresh from MallConfigDB
                    // on every tap.
                    if (new MallConfigDB(mActivity).getMallConfig().isGrouponWait()) {
                        intent = new Intent(mActivity, LookingForwardActivity.class);
                    } else if (ReleaseConfig.isOldGroupon(mActivity)) {
                        intent = new Intent(mActivity, MyGrouponTicketsMainActivity.class);
                    } else {
                        intent = new Intent(mActivity, MyGrouponTicketsMainActivityV2.class);
                    }
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.my_promotion_layout_v2) {
                    // A checkMall result of 177 sends promotions to
                    // MallVipPreferentialTicketsListActivity, ahead of the release switch. The V3
                    // preferential screen receives ct 2 from this row and ct 1 from the activity
                    // row. The old V2 screen receives no ct from either row.
                    if (new MallConfigDB(mActivity).getMallConfig().isPromotionWait()) {
                        intent = new Intent(mActivity, LookingForwardActivity.class);
                    } else if (Common.checkMall(mActivity) == 177) {
                        intent = new Intent(mActivity, MallVipPreferentialTicketsListActivity.class);
                    } else if (ReleaseConfig.isOldPreferential(mActivity)) {
                        intent = new Intent(mActivity, MyPreferentialActivityV2.class);
                    } else {
                        intent = new Intent(mActivity, MyPreferentialActivityV3.class);
                        intent.putExtra("ct", 2);
                    }
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.my_activity_layout_v2) {
                    if (new MallConfigDB(mActivity).getMallConfig().isActivitiesWait()) {
                        intent = new Intent(mActivity, LookingForwardActivity.class);
                    } else if (ReleaseConfig.isOldActivity(mActivity)) {
                        intent = new Intent(mActivity, MyPreferentialActivityV2.class);
                    } else {
                        intent = new Intent(mActivity, MyPreferentialActivityV3.class);
                        intent.putExtra("ct", 1);
                    }
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.my_card_layout_v2) {
                    if (new MallConfigDB(mActivity).getMallConfig().isVipWait()) {
                        intent = new Intent(mActivity, LookingForwardActivity.class);
                    } else {
                        // For the Shdyc app type the card row opens the member card package with
                        // type 1. Other apps open MyVipCardsActivityV3. The VIP wait flag is
                        // checked before either.
                        boolean isSHDYCAPP = ShdycUtil.isShdycByAppType(mActivity);
                        if (isSHDYCAPP) {
                            intent = new Intent(mActivity, MemberCardPackageActivity.class);
                            intent.putExtra("type", 1);
                        } else {
                            intent = new Intent(mActivity, MyVipCardsActivityV3.class);
                        }
                    }
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.my_grouppurchase_layout_v2) {
                    // Group-purchase orders use the same groupon wait flag and isOldGroupon switch
                    // as the groupon tickets row, but open the order screens instead of the ticket
                    // screens.
                    if (new MallConfigDB(mActivity).getMallConfig().isGrouponWait()) {
                        intent = new Intent(mActivity, LookingForwardActivity.class);
                    } else if (ReleaseConfig.isOldGroupon(mActivity)) {
                        intent = new Intent(mActivity, MyGrouponMainActivity.class);
                    } else {
                        intent = new Intent(mActivity, MyGrouponMainActivityV2.class);
                    }
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.my_sale_layout_v2) {
                    if (new MallConfigDB(mActivity).getMallConfig().isSaleWait()) {
                        intent = new Intent(mActivity, LookingForwardActivity.class);
                    } else if (ReleaseConfig.isOldSale(mActivity)) {
                        intent = new Intent(mActivity, MySaleMainActivity.class);
                    } else {
                        intent = new Intent(mActivity, MySaleMainActivityV2.class);
                    }
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.my_sale_tickets_layout_v2) {
                    // Sale tickets use the same isSaleWait and isOldSale checks as the sale orders
                    // row above, but open the ticket screens instead.
                    if (new MallConfigDB(mActivity).getMallConfig().isSaleWait()) {
                        intent = new Intent(mActivity, LookingForwardActivity.class);
                    } else if (ReleaseConfig.isOldSale(mActivity)) {
                        intent = new Intent(mActivity, MySaleMainTicketsActivity.class);
                    } else {
                        intent = new Intent(mActivity, MySaleTicketsListActivity.class);
                    }
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.my_movie_layout_v2) {
                    if (new MallConfigDB(mActivity).getMallConfig().isMovieWait()) {
                        intent = new Intent(mActivity, LookingForwardActivity.class);
                    } else if (ReleaseConfig.isOldMovie(mActivity)) {
                        intent = new Intent(mActivity, MyMovieOrderListActivity.class);
                    } else {
                        intent = new Intent(mActivity, MyMovieOrderListActivityV2.class);
                    }
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.my_ticket_layout_v2) {//代客领号
                    // The three food rows (queue, book and menu) check only isFoodWait. None of
                    // them has an old/new release switch.
                    if (new MallConfigDB(mActivity).getMallConfig().isFoodWait()) {
                        intent = new Intent(mActivity, LookingForwardActivity.class);
                    } else {
                        intent = new Intent(mActivity, MyFoodQueueListActivityV3.class);
                    }
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.my_book_layout_v2) {
                    if (new MallConfigDB(mActivity).getMallConfig().isFoodWait()) {
                        intent = new Intent(mActivity, LookingForwardActivity.class);
                    } else {
                        intent = new Intent(mActivity, MyFoodScheduledListActivityV2.class);
                    }
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.my_menu_layout_v2) {
                    if (new MallConfigDB(mActivity).getMallConfig().isFoodWait()) {
                        intent = new Intent(mActivity, LookingForwardActivity.class);
                    } else {
                        intent = new Intent(mActivity, MyFoodMenuActivity.class);
                    }
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.my_park_layout_v2) {
                    // Mall id "103" always gets the placeholder for the parking list, whatever the
                    // parking wait flag says. Other malls follow the usual wait flag and isOldPark
                    // pattern.
                    if (Common.getMid(mActivity).equals("103")) {
                        intent = new Intent(mActivity, LookingForwardActivity.class);
                        mActivity.startActivity(intent);
                    } else {
                        if (new MallConfigDB(mActivity).getMallConfig().isParkingWait()) {
                            intent = new Intent(mActivity, LookingForwardActivity.class);
                        } else if (ReleaseConfig.isOldPark(mActivity)) {
                            intent = new Intent(mActivity, MyParkListActivityV2.class);
                        } else {
                            intent = new Intent(mActivity, MyParkListActivityV3.class);
                        }
                        mActivity.startActivity(intent);
                    }

                } else if (v.getId() == R.id.my_park_payment_layout_v2) {
                    if (new MallConfigDB(mActivity).getMallConfig().isParkingWait()) {
                        intent = new Intent(mActivity, LookingForwardActivity.class);
                    } else if (ReleaseConfig.isOldPark(mActivity)) {
                        intent = new Intent(mActivity, MyParkPaymentListActivity.class);
                    } else {
                        intent = new Intent(mActivity, MyParkPaymentListActivityV2.class);
                    }
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.my_point_register_layout_v3) {
                    // The old flow scans with CaptureActivity through this fragment's own
                    // startActivityForResult, using CaptureActivity.QR as the request code. The
                    // scan result therefore comes back to this fragment's onActivityResult. The
                    // new flow opens QrPointsActivity and expects no result.
                    if (ReleaseConfig.isOldQrPoints(mActivity)) {
                        intent = new Intent(mActivity, CaptureActivity.class);
                        startActivityForResult(intent, CaptureActivity.QR);
                    } else {
                        intent = new Intent(mActivity, QrPointsActivity.class);
                        mActivity.startActivity(intent);
                    }
                } else if (v.getId() == R.id.my_gift_ticket_layout_v3) {
                    // The VIP wait flag also guards the gift-ticket list. The screen is started
                    // through the fragment's startActivity and no result is expected.
                    if (new MallConfigDB(mActivity).getMallConfig().isVipWait()) {
                        intent = new Intent(mActivity, LookingForwardActivity.class);
                    } else {
                        intent = new Intent(mActivity, MallVipGiftTicketListActivityV2.class);
                    }
                    startActivity(intent);

                } else if (v.getId() == R.id.my_game_ticket_layout_v3) {
                    // A local Intent is used here instead of the shared field. The web view loads
                    // the app base URL followed by "Game/AwardsList".
                    Intent awardsIntent = new Intent(mActivity, NewWebViewActivity.class);
                    awardsIntent.putExtra("url", Constant.APP_LAPP_URL + "Game/AwardsList");
                    startActivity(awardsIntent);
                } else if (v.getId() == R.id.my_sign_gift_ticket_layout_v3) {
                    intent = new Intent(mActivity, MySignGiftListActivity.class);
                    startActivity(intent);
                } else if (v.getId() == R.id.my_msg_layout) {
                    if (UserUtil.isLogin(mActivity)) {
                        intent = new Intent(mActivity, MessageActivity.class);
                        startActivity(intent);
                    }

                } else if (v.getId() == R.id.my_follow_layout) {
                    intent = new Intent(mActivity, MyFollowActivity.class);
                    mActivity.startActivity(intent);

                } else if (v.getId() == R.id.my_sign_layout) {
                    // Check-in type 1 opens a web list whose query string is built with
                    // String.format. For mid "12", user UID "u9" and a checkMall result of 5, the
                    // URL ends with "user/checkinlist?mid=12&m=u9&type=5". Type 2 signs in on the
                    // spot through SignUtil. Any other type, 0 included, does nothing when tapped.
                    if (new MallConfigDB(mActivity).getMallConfig().getCheckInType() == 1) {
                        String url = Constant.APP_LAPP_URL + "user/checkinlist";
                        url = String.format(url + "?mid=%s&m=%s&type=%s",
                                Common.getMid(mActivity), UserData.getUserUID(mActivity),
                                Common.checkMall(mActivity));
                        intent = new Intent(mActivity, NewWebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("preActivity", mActivity.getLocalClassName());
                        mActivity.startActivity(intent);
                    } else if (new MallConfigDB(mActivity).getMallConfig().getCheckInType() == 2) {
                        // After a successful in-place sign, getTopCount runs again so the sign
                        // total in the top strip updates without waiting for onResume.
                        SignUtil.clickSign(mActivity, new StartActivityUtil.SignSuccessLinstener() {

                            @Override
                            public void onSignSuccess() {
                                getTopCount();
                            }
                        });
                    }
                } else if (v.getId() == R.id.my_score_layout || v.getId() == R.id.my_point_query_layout_v3) {
                    // The score box and the point-query row share this branch. Malls whose
                    // MallInfoDB group id is 1 go to the Wfj list, and Shxsj malls (by mid) go to
                    // the Xsj list; neither path checks the VIP wait flag. Every other mall gets
                    // the wait check and then the V2 points list.
                    if (new MallInfoDB(mActivity).getMallInfo().getGroupId() == 1) {
                        intent = new Intent(mActivity, MallVipWfjPointsQureyListActivityV2.class);
                        mActivity.startActivity(intent);
                    } else if (ShxsjUtil.isShxsjByMid(mActivity)) {
                        intent = new Intent(mActivity, MallVipXsjPointsQureyListMainActivity.class);
                        mActivity.startActivity(intent);
                    } else {
                        if (new MallConfigDB(mActivity).getMallConfig().isVipWait()) {
                            intent = new Intent(mActivity, LookingForwardActivity.class);
                        } else {
                            intent = new Intent(mActivity, MallVipPointsQureyListActivityV2.class);
                        }
                        startActivity(intent);
                    }
                } else if (v.getId() == R.id.my_vipcard_layout_v2) {
                    // After the VIP wait check, a checkMall result of 15 opens the Wfjbh card
                    // list. Every other mall opens the main VIP card screen.
                    if (new MallConfigDB(mActivity).getMallConfig().isVipWait()) {
                        intent = new Intent(mActivity, LookingForwardActivity.class);
                    } else if (Common.checkMall(mActivity) == 15) {
                        intent = new Intent(mActivity, WfjbhMyVipCardsListActivity.class);
                    } else {
                        intent = new Intent(mActivity, MallVipCardMainActivity.class);
                    }
                    startActivity(intent);
                } else if (v.getId() == R.id.exit_login) {
                    // Clears the stored login through UserData, then resets by hand each label
                    // that the request callbacks fill. The top counters go back to "-", and the
                    // badge counts go to empty text. The sign label returns to the gift wording
                    // for mid "189" and the plain wording for other malls, the same choice
                    // getTodaySignStatus makes.
                    UserData.exitLogin(mActivity);
                    myMsgNumber.setText("-");
                    myFollowNumber.setText("-");
                    my_card_v2_layout.setVisibility(View.GONE);
                    mUnsignImgView.setVisibility(View.GONE);
                    if (Common.getMid(mActivity).equals("189")) {
                        mSignTextView.setText(R.string.user_fragment_v6_sign_gift);
                    } else {
                        mSignTextView.setText(R.string.user_fragment_v6_sign);
                    }
                    mySignNumber.setText("-");
                    // Badges are blanked rather than set to "0", which matches how getBottomCount
                    // shows a zero count.
                    myGrouponCountV2.setText("");
                    mySaleTicketsCountV2.setText("");
                    myGroupPurchaseCountV2.setText("");
                    mySaleCountV2.setText("");
                    myMovieCountV2.setText("");
                    myTicketCountV2.setText("");
                    myBookCountV2.setText("");
                    myMenuCountV2.setText("");

                    myPromotionCountV2.setText("");
                    myCoolCountV2.setText("");
                    myActivityCountV2.setText("");
                    myCardV2.setText("");
                    myCardNumber.setText("");
                    myScoreNumber.setText("-");

                    myCydycTakeoutCountV2.setText("");
                    myCydycMenuCountV2.setText("");
                    myCydycBookCountV2.setText("");
                    myCydycQueueCountV2.setText("");
                    myCydycGroupCountV2.setText("");
                    myCydycEvaluationCountV2.setText("");
                    myCydycPaymentCountV2.setText("");

                    // The grade label, the card panel and the card number are hidden until
                    // getMyVipCard shows them again after the next login.
                    myCardV2.setVisibility(View.GONE);
                    vipcardCon.setVisibility(View.GONE);
                    myCardNumber.setVisibility(View.GONE);
                    // The host's package name plus its local class name is searched for
                    // "com.garravio.brinotra.MainActivity". When that text is found and the mall
                    // is not mid "66", not a Shdyc app type and not a Dlhlgc mall, the host is
                    // cast to MainActivity and asked to run getMyState.
                    if ((
                            mActivity.getPackageName() + "." + mActivity.getLocalClassName()
                    ).contains("com.garravio.brinotra.MainActivity") && !Common.getMid(mActivity).equals("66") && !ShdycUtil.isShdycByAppType(mActivity) && !DlhlgcUtil.isDlhlgcByMid(mActivity)) {
                        MainActivity ma = (MainActivity) mActivity;
                        ma.getMyState();
                    }
                    // For the Xtj app type the host is cast to MainActivity and refreshHome is
                    // called.
                    if (XtjUtil.isXtjByAppType(mActivity)) {
                        MainActivity ma = (MainActivity) mActivity;
                        ma.refreshHome();
                    }

                    // Puts the card panel back to its default face and icon, so the next login
                    // shows the card first, in step with the isShowCard flag.
                    vipcardCon.setBackgroundResource(R.drawable.corners_bg_v2);
                    isShowCard = true;
                    qrImgShow.setImageResource(R.drawable.ic_my_vipcard_qr_show);
                    // The logout is recorded with the same class-name tag used by the improve-info
                    // branch.
                    Common.uploadBehavior(mActivity, UserActions.UserActionEnum.UserLoginOut,
                            this.getClass().toString().replace("class ", ""));
                    my_avatar_v2.setImageResource(R.drawable.bg_my_icon_v3);
                    my_name_v2.setText(R.string.user_fragment_v6_sign_in);
                    exitLogin.setVisibility(View.GONE);
                    // initData runs again after the reset. It sends the profile request only if
                    // UserData still returns a token that is not null, not empty and not the text
                    // "null".
                    initData();
                    // Scrolls the page back to the top, so the signed-out header area is in view.
                    personalScrollView.scrollTo(0, 0);
                } else if (v.getId() == R.id.my_cydyc_takeout_layout_v2) {
                    // Most Cydyc rows open one web activity, telling it which section to show
                    // through a single true boolean extra: isTakeout, isMenu, isBook, isGroup,
                    // isEvaluation or isPayment. The queue row is the exception: it reuses the
                    // native queue list and its food wait check.
                    intent = new Intent(mActivity, CydycFoodWebViewActivity.class);
                    intent.putExtra("isTakeout", true);
                    startActivity(intent);
                } else if (v.getId() == R.id.my_cydyc_menu_layout_v2) {
                    intent = new Intent(mActivity, CydycFoodWebViewActivity.class);
                    intent.putExtra("isMenu", true);
                    startActivity(intent);
                } else if (v.getId() == R.id.my_cydyc_book_layout_v2) {
                    intent = new Intent(mActivity, CydycFoodWebViewActivity.class);
                    intent.putExtra("isBook", true);
                    startActivity(intent);
                } else if (v.getId() == R.id.my_cydyc_queue_layout_v2) {
                    if (new MallConfigDB(mActivity).getMallConfig().isFoodWait()) {
                        intent = new Intent(mActivity, LookingForwardActivity.class);
                    } else {
                        intent = new Intent(mActivity, MyFoodQueueListActivityV3.class);
                    }
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.my_cydyc_group_layout_v2) {
                    intent = new Intent(mActivity, CydycFoodWebViewActivity.class);
                    intent.putExtra("isGroup", true);
                    startActivity(intent);
                } else if (v.getId() == R.id.my_cydyc_evaluation_layout_v2) {
                    intent = new Intent(mActivity, CydycFoodWebViewActivity.class);
                    intent.putExtra("isEvaluation", true);
                    startActivity(intent);
                } else if (v.getId() == R.id.my_cydyc_payment_layout_v2) {
                    intent = new Intent(mActivity, CydycFoodWebViewActivity.class);
                    intent.putExtra("isPayment", true);
                    startActivity(intent);
                }

                // ========== 绑定餐饮服务的点击 ==========
                // 抽奖订单列表
                else if (v.getId() == R.id.my_lottery_ticket_layout_v3) {
                    // The lottery order page has no fixed address here. getUrl asks the server for
                    // it first and opens the page only if that request succeeds.
                    getUrl();
                } else if (v.getId() == R.id.my_lsj_layout_v2) {
                    // The Lsj order list is a fixed path under the app base URL. The title comes
                    // from a string resource, and the host's local class name goes along as
                    // preActivity.
                    String url = Constant.APP_LAPP_URL + "mmall/order/list";
                    intent = new Intent(mActivity, NewWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", mActivity.getResources().getString(R.string.user_fragment_v6_lsj_order));
                    intent.putExtra("preActivity", mActivity.getLocalClassName());
                    startActivity(intent);
                } else if (v.getId() == R.id.my_park_bind_layout_v2) {
                    intent = new Intent(mActivity, MyParkBindActivity.class);
                    startActivity(intent);
                } else if (v.getId() == R.id.my_cash_layout_v2) {
                    intent = new Intent(mActivity, MyCashTicketsListActivity.class);
                    startActivity(intent);
                } else if (v.getId() == R.id.my_luck_draw_layout_v3) {
                    intent = new Intent(mActivity, MyRaffleTicketsListActivity.class);
                    startActivity(intent);
                } else if (v.getId() == R.id.my_consume_point_layout_v3) {
                    intent = new Intent(mActivity, MallVipConsumePointQueryActivity.class);
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.my_park_point_layout_v2) {
                    intent = new Intent(mActivity, MallVipCarPointQueryActivity.class);
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.my_consume_log_layout_v2) {
                    intent = new Intent(mActivity, MallVipConsumeQueryActivityV2.class);
                    startActivity(intent);
                } else if (v.getId() == R.id.giftexchange_layout_v3) {
                    // 该商场的积分商城跳转到WAP站（特殊处理）
                    if (Common.checkMall(mActivity) == 65) {
                        // The web path ends in ThirdParty/WuYue/IntegralMall. Every other mall
                        // gets the native exchange list instead.
                        String url = Constant.APP_LAPP_URL + "ThirdParty/WuYue/IntegralMall";
                        intent = new Intent(mActivity, NewWebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("preActivity", mActivity.getLocalClassName());
                        mActivity.startActivity(intent);
                    } else {
                        intent = new Intent(mActivity, MallVipPointsExchangeListActivityV2.class);
                        mActivity.startActivity(intent);
                    }
                } else if (v.getId() == R.id.my_right_layout_v3) {
                    // The member-rights page receives the running mall id as its _mid query value.
                    // For example, mid "12" gives "mallcard/memberright?_mid=12" after the base
                    // URL.
                    String url = Constant.APP_LAPP_URL + "mallcard/memberright?_mid=" + Common.getMid(mActivity);
                    Common.println("url:" + url);
                    intent = new Intent(mActivity, NewWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("preActivity", mActivity.getLocalClassName());
                    mActivity.startActivity(intent);

                } else if (v.getId() == R.id.my_password_layout_v3) {
                    intent = new Intent(mActivity, MallVipPointPasswordActivity.class);
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.qr_img_show) {
                    // Passes whatever the last card response stored in cardNumber, or an empty
                    // string before any response. getMyVipCard makes this toggle visible only when
                    // the card object has content.
                    intent = new Intent(mActivity, MallVipCardQRActivity.class);
                    intent.putExtra("cardNumber", cardNumber);
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.my_cool_ticket_layout_v3) {
                    intent = new Intent(mActivity, CoolTicketsListActivity.class);
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.my_auction_layout_v2) {
                    intent = new Intent(mActivity, MyAuctionMainActivity.class);
                    mActivity.startActivity(intent);
                } else if (v.getId() == R.id.my_wushang_rel) {
                    // This page uses a fixed _mid of 158, not the running mall id, and sends no
                    // title or preActivity extra.
                    Intent intent1 = new Intent(mActivity, NewWebViewActivity.class);
                    intent1.putExtra("url", Constant.APP_LAPP_URL + "?_mid=158");
                    mActivity.startActivity(intent1);
                }
            }
        }
    }

    /**
     * Fetches the lottery order page address before opening it. It shows a loading dialog the user
     * can cancel, posts an empty parameter map to LOTTERY_ORDER_LIST and, when CheckCallback
     * reports 1, opens d.olUrl in the web view under the lottery title.
     */
    private void getUrl() {
        // A new dialog is created on every call and replaces the one in the field, so each
        // callback below dismisses the dialog of the latest call.
        dialog = new LoadingDialog();
        dialog.progressDialogShowIsCancelable(mActivity, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancelling only closes the dialog. The request keeps running, and its callbacks
                // still run when it completes.
                dialog.progressDialogDismiss();
            }
        });

        // No parameters are added. Anything else the request needs is left to WebAPI.
        Map<String, String> map = new HashMap<String, String>();

        // Volley delivers both listeners on the main thread, so they can touch the dialog and
        // start activities directly.
        WebAPI.getInstance(mActivity).requestPost(Constant.LOTTERY_ORDER_LIST, map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed first in both the success and error listeners,
                        // so it goes away even when parsing fails afterwards.
                        dialog.progressDialogDismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // The page opens only when CheckCallback returns 1. Any other result
                            // leaves the user on this screen with nothing opened.
                            if (CheckCallback.checkHttpResult(mActivity, jsonObject) == 1) {
                                // getJSONObject throws when "d" is missing or is not an object.
                                // The catch below only logs it, and no page opens. A missing
                                // "olUrl" gives an empty url extra.
                                String url = jsonObject.getJSONObject("d").optString("olUrl");
                                intent = new Intent(mActivity, NewWebViewActivity.class);
                                intent.putExtra("preActivity", mActivity.getLocalClassName());
                                intent.putExtra("title", mActivity.getResources().getString(
                                        R.string.user_fragment_v6_my_lottery));
                                intent.putExtra("url", url);
                                startActivity(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only closes the dialog. No message is shown from here.
                        dialog.progressDialogDismiss();

                    }
                });

    }

    /**
     * Loads the profile when a login token is stored. A null token, an empty token and the text
     * "null" all count as no token and send nothing. On result 1 the card request goes out first,
     * then the nickname "nn" is shown and saved, and finally the avatar from "a" is downloaded.
     */
    private void initData() {
        String strToken = UserData.getUserToken(mActivity);
        // This "null" test is stricter than the one in getTopCount and getBottomCount, which check
        // only for null and empty.
        if (strToken == null || "".equals(strToken) || "null".equals(strToken)) {

        } else {
            // The profile request carries an empty parameter map. Its listener runs on the main
            // thread, so it writes to the views directly.
            WebAPI.getInstance(mActivity).requestPost(Constant.USER_INFO_ALL, new HashMap(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String res) {
                            Common.println("UserFragmentV6 ================ User info: " + res);
                            try {
                                // The parsed response is kept in the shared jsonObj, which
                                // getTodaySignStatus also overwrites.
                                jsonObj = new JSONObject(res);
                                if (CheckCallback.checkHttpResult(mActivity, jsonObj) == 1) {
                                    // The card request starts before the nickname is read. It
                                    // therefore still goes out when a missing "nn" makes getString
                                    // throw and skips the rest of this block.
                                    getMyVipCard();
                                    my_name_v2.setText(jsonObj.getString("nn"));
                                    UserData.setUserName(mActivity, jsonObj.getString("nn"));
                                    // getString throws when "a" is absent, which skips the tag and
                                    // the download. An avatar given as the text "null" is treated
                                    // as empty below.
                                    strAvatar = jsonObj.getString("a");
                                    // The URL is stored as the view's tag before the download
                                    // starts, so the view carries it even if the download fails.
                                    my_avatar_v2.setTag(strAvatar);
                                    if (strAvatar == null || "".equals(strAvatar)
                                            || "null".equals(strAvatar)) {

                                    } else {
                                        // Requests a 75 by 75 image through DownImage. The bitmap
                                        // gets rounded corners from ImageUtil before it replaces
                                        // the placeholder avatar. A download error leaves the
                                        // placeholder in place.
                                        DownImage.getInstance(mActivity).singleDownloadImg(strAvatar,
                                                75, 75, new ImageLoader.ImageListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                    }

                                                    @Override
                                                    public void onResponse(
                                                            ImageLoader.ImageContainer imgContainer,
                                                            boolean isImmediate) {
                                                        // Volley's ImageLoader can call onResponse first
                                                        // with a null bitmap while the download is still
                                                        // running. This check skips that call, and the next
                                                        // call brings the bitmap.
                                                        if (imgContainer.getBitmap() != null) {
                                                            Bitmap bitmap = imgContainer.getBitmap();
                                                            bitmap = ImageUtil
                                                                    .getRoundedCornerBitmap(bitmap);
                                                            my_avatar_v2.setImageBitmap(bitmap);
                                                        }

                                                    }
                                                });
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        // A failed profile request changes nothing, and the screen keeps its
                        // signed-out defaults.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
        }
    }

    /**
     * Asks for today's check-in records and switches the sign box between its signed and
     * not-signed looks. It runs from onResume only, and only with a usable token.
     */
    private void getTodaySignStatus() {
        String strToken = UserData.getUserToken(mActivity);
        if (strToken == null || "".equals(strToken) || "null".equals(strToken)) {

        } else {
            // The request asks for page 1 with a page size of 10. The code uses only the total
            // count "c" from the reply, not the records themselves.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pi", "1");
            params.put("ps", "10");
            // Common.getToday receives each suffix and returns the "st" and "et" bounds. Today's
            // date comes from that call.
            params.put("st", Common.getToday(TODAYSTART));
            params.put("et", Common.getToday(TODAYEND));
            WebAPI.getInstance(mActivity).requestPost(Constant.CHECKIN_RECORD_LIST, params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The reply overwrites the shared jsonObj. Nothing outside this
                                // callback reads it afterwards.
                                jsonObj = new JSONObject(response);
                                System.out.println("signList: " + response);
                                int m = CheckCallback.checkHttpResult(mActivity, jsonObj);
                                // Result 1 with a count "c" of at least 1 means a record exists
                                // today: the box shows the normal label and hides the unsigned
                                // marker. A count of 0, or a missing "c", shows the not-signed
                                // label and the marker. Any result other than 1 or -1 leaves the
                                // box as it was.
                                if (m == 1) {
                                    int c = jsonObj.optInt("c");
                                    if (c >= 1) {
                                        if (Common.getMid(mActivity).equals("189")) {
                                            mSignTextView.setText(R.string.user_fragment_v6_sign_gift);
                                        } else {
                                            mSignTextView.setText(R.string.user_fragment_v6_sign);
                                        }
                                        mUnsignImgView.setVisibility(View.GONE);
                                    } else {
                                        mSignTextView.setText(R.string.user_fragment_v6_no_sign_in_today);
                                        mUnsignImgView.setVisibility(View.VISIBLE);
                                    }
                                } else if (m == -1) {
                                    // Result -1 also gives the signed look, with the gift wording
                                    // for mid "189". The marker is hidden, just as for a day with
                                    // a record.
                                    if (Common.getMid(mActivity).equals("189")) {
                                        mSignTextView.setText(R.string.user_fragment_v6_sign_gift);
                                    } else {
                                        mSignTextView.setText(R.string.user_fragment_v6_sign);
                                    }
                                    mUnsignImgView.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
        }
    }

    /*
     * 顶部消息、关注、签到、用户等级
     */
    public void getTopCount() {
        // Fills the top strip and the grade label from GET_V3_COUNT. It runs from onResume and
        // again after an in-place sign succeeds. A token that is null or empty skips the request.
        String userToken = UserData.getUserToken(mActivity);
        if (userToken == null || "".equals(userToken)) {
            return;
        } else {
            Map<String, String> map = new HashMap<String, String>();
            // Posts an empty map. The success listener parses everything inside one try block, so
            // a single failure leaves every label as it was.
            WebAPI.getInstance(mActivity).requestPost(Constant.GET_V3_COUNT, map,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String s) {
                            Common.println(s);

                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // optInt turns each missing count into 0. "g" is read with
                                // getString before any label is set, so a response without "g"
                                // throws and no counter changes.
                                int unc = jsonObject.optInt("unc");
                                int fc = jsonObject.optInt("fc");
                                int cc = jsonObject.optInt("cc");
                                // "p" first goes through Common.decimalPlace with 2 places and is
                                // then parsed as a double. It is shown by joining a double to a
                                // string, so 12 appears as "12.0" and 3.5 as "3.5". The same text
                                // goes to the score box and to the points on the card.
                                double p = Double.parseDouble(Common.decimalPlace(jsonObject.optString("p"), 2));
                                String g = jsonObject.getString("g");
                                // unc 消息数量
                                // fc 关注数量
                                // cc 签到数量
                                // p 可用积分
                                myMsgNumber.setText(unc + "");
                                // The message, follow and sign counts are shown as plain integers,
                                // so a count of 0 appears as "0", not blank.
                                myFollowNumber.setText(fc + "");
                                mySignNumber.setText(cc + "");
                                myScoreNumber.setText(p + "");
                                // The VIP text is read from resources so that the next check
                                // follows the app's language.
                                String vip = mActivity.getResources().getString(R.string.user_fragment_v6_vip);
                                // The grade label gets the VIP resource text appended unless it
                                // already contains that text. With "Gold" and a resource text of
                                // "VIP" the label reads "GoldVIP", while "Gold VIP" stays
                                // unchanged.
                                if (!g.contains(vip)) {
                                    myCardV2.setText(g + vip);
                                } else {
                                    myCardV2.setText(g);
                                }

                                // This always makes the grade label visible, even if getMyVipCard
                                // hid it because the card's "g" was blank. Whichever response
                                // arrives last decides what the label shows.
                                myCardV2.setVisibility(View.VISIBLE);
                                // The card's points field is also set from "p" by getMyVipCard.
                                // The later of the two responses wins.
                                myCardScore.setText(p + "");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },// 错误监听方法
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A failed counts request leaves every label unchanged.
                            if (volleyError.networkResponse != null) {
                            }
                        }
                    });
        }

    }

    /*
     * 底部优惠、卖券、团购等数量
     */
    private void getBottomCount() {
        // Fills the badge counts on the ticket, order and food rows from GET_MY_PAGE_ALL_COUNTS.
        // It runs from onResume only and is skipped when there is no token.
        String userToken = UserData.getUserToken(mActivity);
        if (userToken == null || "".equals(userToken)) {
            return;
        } else {
            Map<String, String> map = new HashMap<String, String>();
            // The parameter map is empty, and each badge is set from its own key in the reply.
            WebAPI.getInstance(mActivity).requestPost(Constant.GET_MY_PAGE_ALL_COUNTS, map,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String s) {
                            Common.println(s);

                            try {
                                JSONObject jsonObject = new JSONObject(s);

                                // Every count is read with optInt, so a missing key reads as 0.
                                // Each badge below shows its number only when that number is
                                // positive; 0 or a negative value leaves it blank. For example,
                                // gcc 3 shows "3" and gcc 0 shows nothing.
                                int gcc = jsonObject.optInt("gcc");
                                int pcc = jsonObject.optInt("pcc");// 卖券订单
                                int goc = jsonObject.optInt("goc");
                                int poc = jsonObject.optInt("poc");
                                int moc = jsonObject.optInt("moc");// 影院订单
                                int loc = jsonObject.optInt("loc");
                                int bc = jsonObject.optInt("bc");
                                int odc = jsonObject.optInt("odc");
                                int pc = jsonObject.optInt("pc");// 拥有的优惠
                                int ac = jsonObject.optInt("ac");// 拥有的活动
                                //餐饮相关
                                int ytswm = jsonObject.optInt("ytswm");// 外卖订单
                                int ytsdc = jsonObject.optInt("ytsdc");// 订餐订单
                                int ytswz = jsonObject.optInt("ytswz");
                                int ytspd = jsonObject.optInt("ytspd");// 排队订单
                                int ytstg = jsonObject.optInt("ytstg");// 餐饮团购订单
                                int ytspj = jsonObject.optInt("ytspj");// 评价订单
                                int ytszf = jsonObject.optInt("ytszf");// 点单支付订单

                                int adc = jsonObject.optInt("adc");// 游戏券
                                // pcc----销券是pcc，买券是poc，
                                myGrouponCountV2.setText(gcc > 0 ? (gcc + "") : "");
                                mySaleTicketsCountV2.setText(pcc > 0 ? (pcc + "") : "");
                                myGroupPurchaseCountV2.setText(goc > 0 ? (goc + "") : "");

                                mySaleCountV2.setText(poc > 0 ? (poc + "") : "");
                                myMovieCountV2.setText(moc > 0 ? (moc + "") : "");
                                myTicketCountV2.setText(loc > 0 ? (loc + "") : "");
                                myBookCountV2.setText(bc > 0 ? (bc + "") : "");
                                myMenuCountV2.setText(odc > 0 ? (odc + "") : "");
                                myPromotionCountV2.setText(pc > 0 ? (pc + "") : "");
                                // For mid "195" the cool-ticket badge shows promotions and
                                // activities added together: pc 2 and ac 3 give "5", and both at 0
                                // leave it blank. For other malls this method does not touch that
                                // badge.
                                if (Common.getMid(mActivity).equals("195")) {
                                    myCoolCountV2.setText(pc + ac > 0 ? (pc + ac + "") : "");
                                }
                                myActivityCountV2.setText(ac > 0 ? (ac + "") : "");
                                //餐饮
                                myCydycTakeoutCountV2.setText(ytswm > 0? (ytswm + "") : "");
                                myCydycMenuCountV2.setText(ytsdc > 0? (ytsdc + "") : "");
                                myCydycBookCountV2.setText(ytswz > 0? (ytswz + "") : "");
                                myCydycQueueCountV2.setText(ytspd>0? (ytspd + "") : "");
                                myCydycGroupCountV2.setText(ytstg > 0? (ytstg + "") : "");
                                myCydycEvaluationCountV2.setText(ytspj>0 ? (ytspj + "") : "");
                                myCydycPaymentCountV2.setText(ytszf > 0? (ytszf + "") : "");

                                myGameTicketCountV2.setText(adc > 0 ? (adc + "") : "");

                                // A checkMall result of 177 hides the promotion badge entirely.
                                // This matches onClick, which sends that mall's promotion row to a
                                // different ticket list.
                                if (Common.checkMall(mActivity) == 177) {
                                    myPromotionCountV2.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },// 错误监听方法
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Only the HTTP status is logged, and only when the error carries a
                            // network response. The badges keep their previous text.
                            if (volleyError.networkResponse != null) {
                                Common.println("error.networkResponse:"
                                        + volleyError.networkResponse.statusCode);
                            }
                        }
                    });
        }

    }

    /**
     * Applies the module switches from the stored MallConfig to rows and containers, after two
     * mall-id overrides for the parking area. Unlike controlUserItem, it also sets containers such
     * as myFood and myOrderLayout, and it can make them visible again.
     */
    private void getMenuInfo() {
        // Mid "73" hides the whole parking container, while mid "72" hides only the parking list
        // row.
        if (Common.getMid(mActivity).equals("73")) {
            my_park.setVisibility(View.GONE);
        }
        if (Common.getMid(mActivity).equals("72")) {
            my_park_layout_v2.setVisibility(View.GONE);
        }
        // When no MallConfig is stored, nothing below runs and every row keeps its current
        // visibility.
        MallConfig config = new MallConfigDB(mActivity).getMallConfig();
        // Each flag below is read once and then applied as a visible-or-gone switch on its row or
        // container.
        if (config != null) {
            boolean isPointCheck = config.getPointCheck();
            config.getPointQuery();
            boolean isEcard = config.getEcard();
            // The check-in type is read through a second MallConfigDB lookup instead of the config
            // object already loaded.
            int checkInType = new MallConfigDB(mActivity).getMallConfig().getCheckInType();
            boolean isGroupon = config.getGroupon();
            boolean isSale = config.getSale();
            boolean isFood = config.getFood();
            boolean isMovie = config.getMovie();
            boolean isPointExchange = config.getPointExchange();
            boolean isParkPayment = config.getParkPayment();
            boolean isAttentionShop = config.getAttentionShop();
            boolean isUserMessage = config.getUserMessage();
            boolean isMemberPoint = config.getMemberPoint();
            boolean isGameTickets = config.isGameTickits();
            String checkinUrl = config.getCheckinUrl();
            // The check-in URL from the stored config is kept in the checkInUrl field.
            checkInUrl = checkinUrl;

            // 积分模块
            if (isPointCheck) {
                myPointRegisterLayout.setVisibility(View.VISIBLE);
            } else {
                myPointRegisterLayout.setVisibility(View.GONE);
            }
            // Mid "66" hides the feedback row after the point-register switch. The same mid is
            // also excluded from the MainActivity refresh on logout.
            if (Common.getMid(mActivity).equals("66")) {
                feedback_layout_v3.setVisibility(View.GONE);
            }
            // 电子会员卡
            if (isEcard) {
                // An enabled e-card still stays hidden for mid "53" or a checkMall result of 89.
                if (Common.getMid(mActivity).equals("53")
                        || Common.checkMall(mActivity) == 89) {
                    my_card_layout_v2.setVisibility(View.GONE);
                } else {
                    my_card_layout_v2.setVisibility(View.VISIBLE);
                }
            } else {
                my_card_layout_v2.setVisibility(View.GONE);
            }
            my_card_layout_v2.setVisibility(View.GONE);
            // 签到送券
            if (Common.getMid(mActivity).equals("42")
                    || Common.checkMall(mActivity) == 89) {
                // The sign-gift row shows for mid "42" or a checkMall result of 89, and is hidden
                // for every other mall.
                mySignGiftLayout.setVisibility(View.VISIBLE);
            } else {
                mySignGiftLayout.setVisibility(View.GONE);
            }
            // 签到
            if (checkInType != 0) {
                // A check-in type of 0 hides the sign box, and any other value shows it. onClick
                // acts only on types 1 and 2.
                mySignLayout.setVisibility(View.VISIBLE);
            } else {
                mySignLayout.setVisibility(View.GONE);
            }

            // 关注店铺
            if (isAttentionShop) {
                myFollowLayout.setVisibility(View.VISIBLE);
            } else {
                myFollowLayout.setVisibility(View.GONE);
            }
            // 用户信息
            if (isUserMessage) {
                myMsgLayout.setVisibility(View.VISIBLE);
            } else {
                myMsgLayout.setVisibility(View.GONE);
            }
            // 积分-我的积分
            if (isMemberPoint) {
                myScoreLayout.setVisibility(View.VISIBLE);
            } else {
                myScoreLayout.setVisibility(View.GONE);
            }
            // 我的团购券和我的团购
            if (Common.getMid(mActivity).equals("103")) {
                // Mid "103" hides only the groupon ticket row and leaves the group-purchase order
                // row as it was. The sale branch below does the same, hiding only the sale-ticket
                // row.
                my_groupon_layout_v2.setVisibility(View.GONE);

            } else if (isGroupon) {
                my_groupon_layout_v2.setVisibility(View.VISIBLE);
                my_grouppurchase_layout_v2.setVisibility(View.VISIBLE);
            } else {
                my_groupon_layout_v2.setVisibility(View.GONE);
                my_grouppurchase_layout_v2.setVisibility(View.GONE);
            }
            // 我买到的购物券和优惠购买订单
            if (Common.getMid(mActivity).equals("103")) {
                my_sale_tickets_layout_v2.setVisibility(View.GONE);

            } else if (isSale) {
                my_sale_tickets_layout_v2.setVisibility(View.VISIBLE);
                my_sale_layout_v2.setVisibility(View.VISIBLE);
            } else {
                my_sale_tickets_layout_v2.setVisibility(View.GONE);
                my_sale_layout_v2.setVisibility(View.GONE);
            }
            // 餐饮
            if (isFood) {
                myFood.setVisibility(View.VISIBLE);
            } else {
                myFood.setVisibility(View.GONE);
            }
            // 餐饮服务的改动
            if (CydycUtil.isCydycByMid(mActivity)) {

                // For Cydyc malls the native food container is hidden regardless of isFood. Their
                // food entries are the Cydyc rows instead.
                myFood.setVisibility(View.GONE);

            }
            // 影院票务
            if (isMovie) {
                my_movie_layout_v2.setVisibility(View.VISIBLE);
            } else {
                my_movie_layout_v2.setVisibility(View.GONE);
            }
            // 积分-积分兑换
            if (isPointExchange) {
                myGiftTicketLayout.setVisibility(View.VISIBLE);
            } else {
                myGiftTicketLayout.setVisibility(View.GONE);
            }
            // The orders container shows when any one of movie, sale or groupon is switched on.
            if (isMovie || isSale || isGroupon) {
                myOrderLayout.setVisibility(View.VISIBLE);
            } else {
                myOrderLayout.setVisibility(View.GONE);
            }
            // The parking payment row follows isParkPayment alone. The parking container itself is
            // not re-evaluated here.
            if (isParkPayment) {
                my_park_payment_layout_v2.setVisibility(View.VISIBLE);
            } else {
                my_park_payment_layout_v2.setVisibility(View.GONE);
            }
            if (isGameTickets) {
                myGameTicketLayout.setVisibility(View.VISIBLE);
            } else {
                myGameTicketLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs every time this fragment resumes, so the counters and the sign state refresh after the
     * user returns from a sub-screen. With no token, none of the three requests is sent.
     */
    @Override
    public void onResume() {
        super.onResume();
        // TextUtils.isEmpty treats null and "" alike. A token stored as the text "null" therefore
        // still sends all three requests.
        String userToken = UserData.getUserToken(getActivity());
        if (TextUtils.isEmpty(userToken)) {
        } else {
            // The three requests are independent, and their callbacks may arrive in any order.
            // Only getTopCount and getMyVipCard write to the same views.
            getTodaySignStatus();
            getTopCount();
            getBottomCount();
        }
    }

    // 在这里设置 手机扫描返回的结果
    // 获取手机二维码扫描回调结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode, not on requestCode. RESET_FOLLOW_NUMBER is accepted and
        // ignored. A resultCode equal to CaptureActivity.QR means a scan came back.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == MyFollowActivity.RESET_FOLLOW_NUMBER) {

        } else if (resultCode == CaptureActivity.QR) {
            // The scanned text arrives in the "str" extra. MultiQRUtil.checkQR handles it, with
            // null passed for both of its other arguments.
            String str = data.getStringExtra("str");

            MultiQRUtil mqu = new MultiQRUtil(mActivity);
            mqu.checkQR(str, null, null);
        }
    }

    /*
     * 获取vip卡信息，用于二维码显示
     */
    private void getMyVipCard() {
        // Loads the member card and lays out the card panel. On result 1, the mall name comes from
        // d.mn and the card object from d.mc. An empty card object shows the no-card message, a
        // non-empty one fills in the card details, and any other result hides the panel.
        WebAPI.getInstance(mActivity).requestPost(Constant.GET_MALLVIPCARD, new HashMap(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        try {
                            Common.println("UserFragmentV6 ============ Vipcard data: " + res);
                            JSONObject jsonObject = new JSONObject(res);
                            // CheckCallback turns the reply into a result code. Only 1 counts as
                            // success here.
                            int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
                            if (m == 1) {
                                // The mall name is read before jsonObject is reassigned to the
                                // inner card object, because it is needed later by the
                                // colour-styled text strip.
                                String mallName = jsonObject.optJSONObject("d").optString("mn");
                                jsonObject = jsonObject.optJSONObject("d").optJSONObject("mc");
                                // Each successful load returns the panel to its card face. The QR
                                // image is hidden again a few steps further down.
                                isShowCard = true;
                                // The panel is the screen width less dip2px(32), with a height of
                                // 60 percent of that width. For example, with a width of 1080 and
                                // dip2px returning 96, w is 984 and h is (int) 590.4, which is
                                // 590.
                                int w = Common.getWidth(mActivity) - Common.dip2px(mActivity, 32.0F);
                                int h = (int) (w * 0.6);
                                // The cast requires vipcardCon's parent to be a LinearLayout. The
                                // panel is resized before the content test, so the no-card message
                                // gets the same size.
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vipcardCon
                                        .getLayoutParams();
                                lp.width = w;
                                lp.height = h;
                                vipcardCon.setLayoutParams(lp);
                                // An empty card object serialises as "{}", and this test detects
                                // exactly that case.
                                if (!jsonObject.toString().equals("{}")) {
                                    vipcardCon.setVisibility(View.VISIBLE);
                                    myCardNumber.setVisibility(View.VISIBLE);
                                    my_card_v2_layout.setVisibility(View.VISIBLE);
                                    qrImgShow.setVisibility(View.VISIBLE);
                                    // When "g" is blank the grade label is hidden. Otherwise it
                                    // shows "g" as is, with no VIP text appended.
                                    if (jsonObject.optString("g") == null
                                            || TextUtils.isEmpty(jsonObject.optString("g"))) {
                                        myCardV2.setVisibility(View.GONE);
                                    } else {
                                        myCardV2.setText(jsonObject.optString("g"));
                                    }
                                    // Points are shown exactly as sent in "p", without the decimal
                                    // handling getTopCount applies.
                                    myCardScore.setText(jsonObject.optString("p"));
                                    // The QR image starts hidden, so the card face shows first.
                                    qrImg.setVisibility(View.GONE);
                                    // With "g" set to "Gold" and "cn" 8801, the label reads "Gold:
                                    // 8801". With no "g" it is the card-number resource text
                                    // followed directly by the number. getString("cn") throws when
                                    // "cn" is missing, which sends this block to the catch.
                                    if (jsonObject.optString("g") == null
                                            || TextUtils.isEmpty(jsonObject.optString("g"))) {
                                        myCardNumber.setText(mActivity.getResources().getString(
                                                R.string.user_fragment_v6_vip_card_num)
                                                + jsonObject.getString("cn"));
                                    } else {
                                        myCardNumber.setText(jsonObject.optString("g")
                                                + ": " + jsonObject.getString("cn"));
                                    }
                                    // Stored for the qr_img_show tap, which passes it to
                                    // MallVipCardQRActivity.
                                    cardNumber = jsonObject.optString("cn");
                                    qrImgShow.setImageResource(R.drawable.ic_my_vipcard_qr_show);
                                    // A colour in "bgc" styles the panel through
                                    // Common.setSelectedVipCardBgV2 and shows a text strip with
                                    // the mall name and an italic VIP from Html.fromHtml.
                                    // getString throws if "bgc" is absent, which ends the block
                                    // before the background image and QR code are handled.
                                    if (!TextUtils.isEmpty(jsonObject.getString("bgc"))) {
                                        Common.setSelectedVipCardBgV2(mActivity, jsonObject.getString("bgc"),
                                                vipcardCon);
                                        // 风格设置也需改变
                                        card_style_lin.setVisibility(View.VISIBLE);
                                        card_mall_name_text.setText(mallName);
                                        card_mall_vip.setText(Html.fromHtml("<i>VIP</i>"));
                                    }
                                    // The "bgi" test comes after the colour test. When both are
                                    // present, the strip is hidden again and the downloaded image
                                    // becomes the background once it arrives.
                                    if (!TextUtils.isEmpty(jsonObject.getString("bgi"))) {
                                        downCardBGImage(jsonObject.getString("bgi"));
                                        card_style_lin.setVisibility(View.GONE);
                                    }

                                    // A "qrc" given as the text "null" counts as no code, and
                                    // qrImg then keeps whatever bitmap it had.
                                    String qrc = jsonObject.optString("qrc");
                                    if (!TextUtils.isEmpty(qrc)
                                            && !"null".equals(qrc)) {

                                        // The QR code is a square a little smaller than the panel
                                        // height. With h 590 and dip2px(5) returning 15, each side
                                        // is 575. It sits in qrImg, which stays hidden until
                                        // displayCardOrQR shows it.
                                        qrImg.setImageBitmap(new QRCode().create2DCode(
                                                qrc,
                                                h - Common.dip2px(mActivity, 5.0F),
                                                h - Common.dip2px(mActivity, 5.0F)));
                                    }
                                } else {
                                    // With no card, the panel stays visible so the no-card message
                                    // can appear inside it. The card number and the QR toggle are
                                    // hidden.
                                    vipcardCon.setVisibility(View.VISIBLE);
                                    myCardNumber.setVisibility(View.GONE);
                                    qrImgShow.setVisibility(View.GONE);
                                    mall_vipcard_nocard.setVisibility(View.VISIBLE);
                                    // The message is a fixed string rather than a resource, so it
                                    // does not follow the app's language setting.
                                    mall_vipcard_nocard.setText("您还未开通会员卡");
                                }

                            } else {
                                // Any result other than 1 hides the panel and the card number, but
                                // leaves the grade label and the QR toggle as they were.
                                vipcardCon.setVisibility(View.GONE);
                                myCardNumber.setVisibility(View.GONE);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    /**
     * Flips the panel between the card face and the QR code using isShowCard. Going to the QR code
     * swaps the icon to its close form, replaces the card background with a plain one and shows
     * qrImg. Going back restores the icon, sets cardBitmap as the background and hides qrImg.
     */
    private void displayCardOrQR() {

        // The flag is flipped first, so the very next call takes the opposite branch.
        if (isShowCard) {
            isShowCard = false;
            qrImgShow.setImageResource(R.drawable.ic_my_vipcard_qr_close);
            vipcardCon.setBackgroundResource(R.drawable.corners_bg_no_content_v2);
            qrImg.setVisibility(View.VISIBLE);
        } else {
            // The card face is restored from cardBitmap, which only downCardBGImage sets.
            isShowCard = true;
            qrImgShow.setImageResource(R.drawable.ic_my_vipcard_qr_show);
            vipcardCon.setBackground(cardBitmap);
            qrImg.setVisibility(View.GONE);

        }
    }

    // 设置卡内背景图片
    public void downCardBGImage(String uri) {
        // Uses the same size as the panel in getMyVipCard, the screen width less dip2px(32) by 60
        // percent of that, so the downloaded image is requested at the panel's size.
        int widthpx = Common.getWidth(mActivity) - Common.dip2px(mActivity, 32.0F);
        int heightpx = (int) (widthpx * 0.6);
        // The download runs asynchronously, so the panel keeps its colour styling until the image
        // arrives.
        DownImage.getInstance(mActivity).singleDownloadImg(uri, widthpx, heightpx,
                new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Common.println("error === " + error.getMessage());
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                        // ImageLoader may first report a null bitmap while the download is still
                        // running. That call is skipped, and a later call brings the bitmap.
                        if (container.getBitmap() != null) {
                            // The corners are rounded with a radius of dip2px(30). The drawable is
                            // kept in cardBitmap so displayCardOrQR can put it back after the QR
                            // code has been shown.
                            cardBitmap = new BitmapDrawable(ImageUtil.getCornerBitmap(container.getBitmap(), Common.dip2px(mActivity, 30.0F)));
                            vipcardCon.setBackground(
                                    cardBitmap
                            );
                        }

                    }
                });
    }

    /*
     * 根据返回的item，控制模块显示
     */
    private void controlUserItem(int item, String itemNameString, int is, View view) {
        // Maps one config entry to one row. item_num picks the row. An "is" of 1 shows the row and
        // replaces its label with itemNameString; any other value hides it and keeps the old
        // label. Numbers outside 1 to 52 and 65 fall to the default and change nothing. Label
        // views are looked up in the given root view on each call rather than kept in fields.
        switch (item) {
            // Items 1 to 4 are the four boxes of the top strip: score, follow, sign and message.
            // The container test in initViews depends on exactly these four.
            case 1:
                if (is == 1) {
                    TextView my_score_text = (TextView) view.findViewById(R.id.my_score_text);
                    my_score_text.setText(itemNameString);
                    myScoreLayout.setVisibility(View.VISIBLE);
                } else {
                    myScoreLayout.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (is == 1) {
                    TextView my_follow_text = (TextView) view.findViewById(R.id.my_follow_text);
                    my_follow_text.setText(itemNameString);
                    myFollowLayout.setVisibility(View.VISIBLE);
                } else {
                    myFollowLayout.setVisibility(View.GONE);
                }
                break;
            // The configured sign label can later be replaced by getTodaySignStatus or by the
            // exit_login branch, both of which set resource strings instead.
            case 3:
                if (is == 1) {
                    mSignTextView.setText(itemNameString);
                    mySignLayout.setVisibility(View.VISIBLE);
                } else {
                    mySignLayout.setVisibility(View.GONE);
                }
                break;
            case 4:
                if (is == 1) {
                    TextView my_msg_text = (TextView) view.findViewById(R.id.my_msg_text);
                    my_msg_text.setText(itemNameString);
                    myMsgLayout.setVisibility(View.VISIBLE);
                } else {
                    myMsgLayout.setVisibility(View.GONE);
                }
                break;
            // Items 5 to 19 are rows of the VIP section, from consume points through to the
            // children passport row. Together with item 50, they decide whether that section stays
            // visible.
            case 5:
                if (is == 1) {
                    TextView my_consume_point_text = (TextView) view
                            .findViewById(R.id.my_consume_point_text);
                    my_consume_point_text.setText(itemNameString);
                    myConsumePointLayout.setVisibility(View.VISIBLE);
                } else {
                    myConsumePointLayout.setVisibility(View.GONE);
                }
                break;
            case 6:
                if (is == 1) {
                    TextView my_park_point_text = (TextView) view
                            .findViewById(R.id.my_park_point_text);
                    my_park_point_text.setText(itemNameString);
                    myParkPointLayout.setVisibility(View.VISIBLE);
                } else {
                    myParkPointLayout.setVisibility(View.GONE);
                }
                break;
            case 7:
                if (is == 1) {
                    TextView my_consume_point_query_text = (TextView) view
                            .findViewById(R.id.my_consume_point_query_text);
                    my_consume_point_query_text.setText(itemNameString);
                    myConsumeLogLayout.setVisibility(View.VISIBLE);
                } else {
                    myConsumeLogLayout.setVisibility(View.GONE);
                }
                break;
            case 8:
                if (is == 1) {
                    TextView my_gift_exchange_text = (TextView) view
                            .findViewById(R.id.my_gift_exchange_text);
                    my_gift_exchange_text.setText(itemNameString);
                    giftExchangeLayout.setVisibility(View.VISIBLE);
                } else {
                    giftExchangeLayout.setVisibility(View.GONE);
                }
                break;
            case 9:
                if (is == 1) {
                    TextView my_vip_rights_text = (TextView) view
                            .findViewById(R.id.my_vip_rights_text);
                    my_vip_rights_text.setText(itemNameString);
                    myRightLayout.setVisibility(View.VISIBLE);
                } else {
                    myRightLayout.setVisibility(View.GONE);
                }
                break;
            case 10:
                if (is == 1) {
                    TextView my_payment_password_text = (TextView) view
                            .findViewById(R.id.my_payment_password_text);
                    my_payment_password_text.setText(itemNameString);
                    myPasswordLayout.setVisibility(View.VISIBLE);
                } else {
                    myPasswordLayout.setVisibility(View.GONE);
                }
                break;
            case 11:
                if (is == 1) {
                    TextView my_point_register_text = (TextView) view
                            .findViewById(R.id.my_point_register_text);
                    my_point_register_text.setText(itemNameString);
                    myPointRegisterLayout.setVisibility(View.VISIBLE);
                } else {
                    myPointRegisterLayout.setVisibility(View.GONE);
                }
                break;
            case 12:
                if (is == 1) {
                    TextView my_point_query_text = (TextView) view
                            .findViewById(R.id.my_point_query_text);
                    my_point_query_text.setText(itemNameString);
                    myPointQueryLayout.setVisibility(View.VISIBLE);
                } else {
                    myPointQueryLayout.setVisibility(View.GONE);
                }
                break;
            case 13:
                if (is == 1) {
                    TextView my_mall_vipcard_text = (TextView) view
                            .findViewById(R.id.my_mall_vipcard_text);
                    my_mall_vipcard_text.setText(itemNameString);
                    my_vipcard_layout_v2.setVisibility(View.VISIBLE);
                } else {
                    my_vipcard_layout_v2.setVisibility(View.GONE);
                }
                break;
            case 14:
                if (is == 1) {
                    TextView my_shop_vipcard_text = (TextView) view
                            .findViewById(R.id.my_shop_vipcard_text);
                    my_shop_vipcard_text.setText(itemNameString);
                    my_card_layout_v2.setVisibility(View.VISIBLE);
                } else {
                    my_card_layout_v2.setVisibility(View.GONE);
                }
                break;
            case 15:
                if (is == 1) {
                    TextView my_feedback_text = (TextView) view.findViewById(R.id.my_feedback_text);
                    my_feedback_text.setText(itemNameString);
                    feedback_layout_v3.setVisibility(View.VISIBLE);
                } else {
                    feedback_layout_v3.setVisibility(View.GONE);
                }
                break;
            case 16:
                if (is == 1) {
                    TextView my_month_info_text = (TextView) view
                            .findViewById(R.id.my_month_info_text);
                    my_month_info_text.setText(itemNameString);
                    monthInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    monthInfoLayout.setVisibility(View.GONE);
                }
                break;
            case 17:
                if (is == 1) {
                    TextView my_union_unit_text = (TextView) view
                            .findViewById(R.id.my_union_unit_text);
                    my_union_unit_text.setText(itemNameString);
                    unionUnitLayout.setVisibility(View.VISIBLE);
                } else {
                    unionUnitLayout.setVisibility(View.GONE);
                }
                break;
            case 18:
                if (is == 1) {
                    TextView my_echelon_keep_text = (TextView) view
                            .findViewById(R.id.my_echelon_keep_text);
                    my_echelon_keep_text.setText(itemNameString);
                    echelonKeepLayout.setVisibility(View.VISIBLE);
                } else {
                    echelonKeepLayout.setVisibility(View.GONE);
                }
                break;
            case 19:
                if (is == 1) {
                    TextView my_children_passport_text = (TextView) view
                            .findViewById(R.id.my_children_passport_text);
                    my_children_passport_text.setText(itemNameString);
                    childrenPassportLayout.setVisibility(View.VISIBLE);
                } else {
                    childrenPassportLayout.setVisibility(View.GONE);
                }
                break;
            // When "is" is 1, improve_info_layout_v3 is found again by the same id, so the field
            // still refers to the same view. The hide branch uses the binding made earlier in
            // initViews.
            case 20:
                if (is == 1) {
                    improve_info_layout_v3 = (RelativeLayout) view
                            .findViewById(R.id.improve_info_layout_v3);
                    TextView improve_info_v3 = (TextView) view.findViewById(R.id.improve_info_v3);
                    improve_info_v3.setText(itemNameString);
                    improve_info_layout_v3.setVisibility(View.VISIBLE);
                } else {
                    improve_info_layout_v3.setVisibility(View.GONE);
                }
                break;
            // Items 21 to 27 are the ticket-package rows that the container test checks. Items 28
            // to 31 (game, lottery, luck draw and cool) belong to the same area but are left out
            // of that test.
            case 21:
                if (is == 1) {
                    TextView my_groupon_ticket_text = (TextView) view
                            .findViewById(R.id.my_groupon_ticket_text);
                    my_groupon_ticket_text.setText(itemNameString);
                    my_groupon_layout_v2.setVisibility(View.VISIBLE);
                } else {
                    my_groupon_layout_v2.setVisibility(View.GONE);
                }
                break;
            case 22:
                if (is == 1) {
                    TextView my_promotion_text = (TextView) view.findViewById(R.id.my_promotion_text);
                    my_promotion_text.setText(itemNameString);
                    my_promotion_layout_v2.setVisibility(View.VISIBLE);
                } else {
                    my_promotion_layout_v2.setVisibility(View.GONE);
                }
                break;
            case 23:
                if (is == 1) {
                    TextView my_activity_text = (TextView) view.findViewById(R.id.my_activity_text);
                    my_activity_text.setText(itemNameString);
                    myActivityLayoutV2.setVisibility(View.VISIBLE);
                } else {
                    myActivityLayoutV2.setVisibility(View.GONE);
                }
                break;
            case 24:
                if (is == 1) {
                    TextView my_cash_ticket_text = (TextView) view
                            .findViewById(R.id.my_cash_ticket_text);
                    my_cash_ticket_text.setText(itemNameString);
                    myCashLayout.setVisibility(View.VISIBLE);
                } else {
                    myCashLayout.setVisibility(View.GONE);
                }
                break;
            case 25:
                if (is == 1) {
                    TextView my_sign_gift_ticket_text = (TextView) view
                            .findViewById(R.id.my_sign_gift_ticket_text);
                    my_sign_gift_ticket_text.setText(itemNameString);
                    mySignGiftLayout.setVisibility(View.VISIBLE);
                } else {
                    mySignGiftLayout.setVisibility(View.GONE);
                }
                break;
            case 26:
                if (is == 1) {
                    TextView my_sale_ticket_text = (TextView) view
                            .findViewById(R.id.my_sale_ticket_text);
                    my_sale_ticket_text.setText(itemNameString);
                    my_sale_tickets_layout_v2.setVisibility(View.VISIBLE);
                } else {
                    my_sale_tickets_layout_v2.setVisibility(View.GONE);
                }
                break;
            case 27:
                if (is == 1) {
                    TextView my_gift_ticket_text = (TextView) view
                            .findViewById(R.id.my_gift_ticket_text);
                    my_gift_ticket_text.setText(itemNameString);
                    myGiftTicketLayout.setVisibility(View.VISIBLE);
                } else {
                    myGiftTicketLayout.setVisibility(View.GONE);
                }
                break;
            // Games, lottery, luck-draw and cool rows follow the same show-or-hide rule. Their
            // visibility alone does not decide the ticket-package container.
            case 28:
                if (is == 1) {
                    TextView my_game_ticket_text = (TextView) view
                            .findViewById(R.id.my_game_ticket_text);
                    my_game_ticket_text.setText(itemNameString);
                    myGameTicketLayout.setVisibility(View.VISIBLE);
                } else {
                    myGameTicketLayout.setVisibility(View.GONE);
                }
                break;
            case 29:
                if (is == 1) {
                    TextView my_lottery_ticket_text = (TextView) view
                            .findViewById(R.id.my_lottery_ticket_text);
                    my_lottery_ticket_text.setText(itemNameString);
                    myLotteryTicketLayout.setVisibility(View.VISIBLE);
                } else {
                    myLotteryTicketLayout.setVisibility(View.GONE);
                }
                break;
            case 30:
                if (is == 1) {
                    TextView my_luck_draw_ticket_text = (TextView) view
                            .findViewById(R.id.my_luck_draw_ticket_text);
                    my_luck_draw_ticket_text.setText(itemNameString);
                    myLuckDrawLayout.setVisibility(View.VISIBLE);
                } else {
                    myLuckDrawLayout.setVisibility(View.GONE);
                }
                break;
            case 31:
                if (is == 1) {
                    TextView my_cool_ticket_text = (TextView) view
                            .findViewById(R.id.my_cool_ticket_text);
                    my_cool_ticket_text.setText(itemNameString);
                    myCoolTicketLayout.setVisibility(View.VISIBLE);
                } else {
                    myCoolTicketLayout.setVisibility(View.GONE);
                }
                break;
            // Items 32 to 35 are the movie, sale, group-purchase and Lsj order rows, which
            // together decide the orders container.
            case 32:
                if (is == 1) {
                    TextView my_movie_order_text = (TextView) view
                            .findViewById(R.id.my_movie_order_text);
                    my_movie_order_text.setText(itemNameString);
                    my_movie_layout_v2.setVisibility(View.VISIBLE);
                } else {
                    my_movie_layout_v2.setVisibility(View.GONE);
                }
                break;
            case 33:
                if (is == 1) {
                    TextView my_sale_order_text = (TextView) view
                            .findViewById(R.id.my_sale_order_text);
                    my_sale_order_text.setText(itemNameString);
                    my_sale_layout_v2.setVisibility(View.VISIBLE);
                } else {
                    my_sale_layout_v2.setVisibility(View.GONE);
                }
                break;
            case 34:
                if (is == 1) {
                    TextView my_groupon_order_text = (TextView) view
                            .findViewById(R.id.my_groupon_order_text);
                    my_groupon_order_text.setText(itemNameString);
                    my_grouppurchase_layout_v2.setVisibility(View.VISIBLE);
                } else {
                    my_grouppurchase_layout_v2.setVisibility(View.GONE);
                }
                break;
            case 35:
                if (is == 1) {
                    TextView my_lsj_order_text = (TextView) view
                            .findViewById(R.id.my_lsj_order_text);
                    my_lsj_order_text.setText(itemNameString);
                    myLsjLayout.setVisibility(View.VISIBLE);
                } else {
                    myLsjLayout.setVisibility(View.GONE);
                }
                break;
            // Items 36, 37 and 39 decide the parking container. Item 38, the find-car row, is
            // shown or hidden here but has no click listener.
            case 36:
                if (is == 1) {
                    TextView my_park_text = (TextView) view.findViewById(R.id.my_park_text);
                    my_park_text.setText(itemNameString);
                    my_park_layout_v2.setVisibility(View.VISIBLE);
                } else {
                    my_park_layout_v2.setVisibility(View.GONE);
                }
                break;
            case 37:
                if (is == 1) {
                    TextView my_park_payment_text = (TextView) view
                            .findViewById(R.id.my_park_payment_text);
                    my_park_payment_text.setText(itemNameString);
                    my_park_payment_layout_v2.setVisibility(View.VISIBLE);
                } else {
                    my_park_payment_layout_v2.setVisibility(View.GONE);
                }
                break;
            case 38:
                if (is == 1) {
                    TextView my_park_find_car_text = (TextView) view
                            .findViewById(R.id.my_park_find_car_text);
                    my_park_find_car_text.setText(itemNameString);
                    myParkFindCarLayout.setVisibility(View.VISIBLE);
                } else {
                    myParkFindCarLayout.setVisibility(View.GONE);
                }
                break;
            case 39:
                if (is == 1) {
                    TextView my_park_bind_text = (TextView) view
                            .findViewById(R.id.my_park_bind_text);
                    my_park_bind_text.setText(itemNameString);
                    myParkBindLayout.setVisibility(View.VISIBLE);
                } else {
                    myParkBindLayout.setVisibility(View.GONE);
                }
                break;
            // Items 40 to 49 are the food rows: queue, book and menu, then the seven Cydyc rows.
            // All but the Cydyc payment row take part in the food container test.
            case 40:
                if (is == 1) {
                    TextView my_queue_text = (TextView) view
                            .findViewById(R.id.my_queue_text);
                    my_queue_text.setText(itemNameString);
                    my_ticket_layout_v2.setVisibility(View.VISIBLE);
                } else {
                    my_ticket_layout_v2.setVisibility(View.GONE);
                }
                break;
            case 41:
                if (is == 1) {
                    TextView my_book_text = (TextView) view
                            .findViewById(R.id.my_book_text);
                    my_book_text.setText(itemNameString);
                    my_book_layout_v2.setVisibility(View.VISIBLE);
                } else {
                    my_book_layout_v2.setVisibility(View.GONE);
                }
                break;
            case 42:
                if (is == 1) {
                    TextView my_menu_text = (TextView) view
                            .findViewById(R.id.my_menu_text);
                    my_menu_text.setText(itemNameString);
                    my_menu_layout_v2.setVisibility(View.VISIBLE);
                } else {
                    my_menu_layout_v2.setVisibility(View.GONE);
                }
                break;
            // Each Cydyc row opens the Cydyc web activity with its own section flag, except the
            // queue row, which opens the native queue list.
            case 43:
                if (is == 1) {
                    TextView my_cydyc_takeaway_text = (TextView) view
                            .findViewById(R.id.my_cydyc_takeaway_text);
                    my_cydyc_takeaway_text.setText(itemNameString);
                    myCydycTakeoutLayoutV2.setVisibility(View.VISIBLE);
                } else {
                    myCydycTakeoutLayoutV2.setVisibility(View.GONE);
                }
                break;
            case 44:
                if (is == 1) {
                    TextView my_cydyc_menu_text = (TextView) view
                            .findViewById(R.id.my_cydyc_menu_text);
                    my_cydyc_menu_text.setText(itemNameString);
                    myCydycMenuLayoutV2.setVisibility(View.VISIBLE);
                } else {
                    myCydycMenuLayoutV2.setVisibility(View.GONE);
                }
                break;
            case 45:
                if (is == 1) {
                    TextView my_cydyc_book_text = (TextView) view
                            .findViewById(R.id.my_cydyc_book_text);
                    my_cydyc_book_text.setText(itemNameString);
                    myCydycBookLayoutV2.setVisibility(View.VISIBLE);
                } else {
                    myCydycBookLayoutV2.setVisibility(View.GONE);
                }
                break;
            case 46:
                if (is == 1) {
                    TextView my_cydyc_queue_text = (TextView) view
                            .findViewById(R.id.my_cydyc_queue_text);
                    my_cydyc_queue_text.setText(itemNameString);
                    myCydycQueueLayoutV2.setVisibility(View.VISIBLE);
                } else {
                    myCydycQueueLayoutV2.setVisibility(View.GONE);
                }
                break;
            case 47:
                if (is == 1) {
                    TextView my_cydyc_groupon_text = (TextView) view
                            .findViewById(R.id.my_cydyc_groupon_text);
                    my_cydyc_groupon_text.setText(itemNameString);
                    myCydycGroupLayoutV2.setVisibility(View.VISIBLE);
                } else {
                    myCydycGroupLayoutV2.setVisibility(View.GONE);
                }
                break;
            case 48:
                if (is == 1) {
                    TextView my_cydyc_evaluation_text = (TextView) view
                            .findViewById(R.id.my_cydyc_evaluation_text);
                    my_cydyc_evaluation_text.setText(itemNameString);
                    myCydycEvaluationLayoutV2.setVisibility(View.VISIBLE);
                } else {
                    myCydycEvaluationLayoutV2.setVisibility(View.GONE);
                }
                break;
            case 49:
                if (is == 1) {
                    TextView my_cydyc_payment_text = (TextView) view
                            .findViewById(R.id.my_cydyc_payment_text);
                    my_cydyc_payment_text.setText(itemNameString);
                    myCydycPaymentLayoutV2.setVisibility(View.VISIBLE);
                } else {
                    myCydycPaymentLayoutV2.setVisibility(View.GONE);
                }
                break;
            // Item 50, the booking-order row, is both part of the VIP section test and the only
            // row that decides the appointment container.
            case 50:
                if (is == 1) {
                    TextView my_booking_order_text = (TextView) view
                            .findViewById(R.id.my_booking_order_text);
                    my_booking_order_text.setText(itemNameString);
                    myBookingOrder.setVisibility(View.VISIBLE);
                } else {
                    myBookingOrder.setVisibility(View.GONE);
                }
                break;
            // Item 51 controls the More entry. When it is hidden, the settings screen cannot be
            // reached from this page through that row.
            case 51:
                if (is == 1) {
                    TextView my_more_text_v2 = (TextView) view
                            .findViewById(R.id.my_more_text_v2);
                    my_more_text_v2.setText(itemNameString);
                    myMore.setVisibility(View.VISIBLE);
                } else {
                    myMore.setVisibility(View.GONE);
                }
                break;
            // Item 52 is the auction order row. The local variable reuses the name of the More
            // label but holds the auction label.
            case 52:
                if (is == 1) {
                    TextView my_more_text_v2 = (TextView) view
                            .findViewById(R.id.my_auction_order_text);
                    my_more_text_v2.setText(itemNameString);
                    myAuctionLayoutV2.setVisibility(View.VISIBLE);
                } else {
                    myAuctionLayoutV2.setVisibility(View.GONE);
                }
                break;
            // Item 65 is the only item that decides the wushang container.
            case 65:
                if (is == 1) {
                    TextView wushangText = (TextView) view
                            .findViewById(R.id.my_wushang_text);
                    wushangText.setText(itemNameString);
                    myWushangRel.setVisibility(View.VISIBLE);
                } else {
                    myWushangRel.setVisibility(View.GONE);
                }
                break;
            // Any other item number, including the 0 that a missing "item_num" produces, leaves
            // the layout as it is.
            default:
                break;
        }
    }

}
