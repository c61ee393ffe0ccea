/*
 * Builds the signed-in user's personal page inside a support-library Fragment. onCreateView
 * inflates the layout, and initViews then does three things in order: it looks up the rows,
 * applies the per-mall item list read from the UserConfig.json asset, and collapses section
 * containers whose rows all ended up hidden, before openClick registers this class as the
 * listener. Each tap goes through the single onClick, which checks login for almost all rows and
 * starts the matching screen. It often chooses between a placeholder screen and an old or new
 * version, using MallConfigDB and ReleaseConfig flags. Whenever the fragment resumes with a stored
 * token it sends four POST requests through WebAPI, whose callbacks fill the name and avatar,
 * today's sign-in state, the header counters and the badge counts. For the mall where
 * Common.checkMall returns 15, a card package is fetched, held in wfjCardPkgJson and mirrored to
 * SharedPreferences; logout clears both together with the on-screen counters.
 */
package com.garravio.brinotra.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.LookingForwardActivity;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.CoverDate;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.language.LanguageControl;
import com.garravio.brinotra.language.LanguageSettingActivity;
import com.garravio.brinotra.mall.MallQAActivity;
import com.garravio.brinotra.message.MessageActivity;
import com.garravio.brinotra.more.MoreActivity;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MultiQRUtil;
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
import com.garravio.brinotra.user.tickets.WfjbhPreferentialListActivity;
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
import com.garravio.brinotra.widget.CustomerScrollView;
import com.garravio.brinotra.widget.areaPicker.FileUtil;
import com.garravio.brinotra.wxc.GetInvitationCodeActivity;
import com.garravio.brinotra.wxc.MyFruitActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves all registered rows: openClick passes this instance to each row and onClick
 * dispatches on the clicked view's id, so a new row needs both a registration in openClick and a
 * branch in onClick. Views are held in fields because initViews, controlUserItem, the network
 * callbacks and the logout branch all update the same widgets long after onCreateView has
 * returned.
 */
public class UserFragment extends Fragment implements View.OnClickListener {
	/**
	 * Parsed response shared by the initData and getTodaySignStatus callbacks; each callback
	 * overwrites it, so once both have answered it holds whichever response arrived last.
	 */
	private JSONObject jsonObj;

	private RelativeLayout myOrderLayout, my_park, myActivityLayoutV2, my_park_layout_v2,
			myRedPacketLayout, myPointLayout, myWaitEarnestMoneyLayout, myWaitBalanceLayout, myPointRegisterLayout,
			myPointQueryLayout, monthInfoLayout, unionUnitLayout, childrenPassportLayout, echelonKeepLayout,
			myBookingParkingLayout, myDiscountParkingLayout, myBookingDesignerLayout, myIMDesignerLayout;
	private LinearLayout my_avatar_layout_v2, myMsgLayout, myFollowLayout, mySignLayout, myScoreLayout, commonUserInfoLin,
			wfjUserInfoLin;
	private TextView my_name_v2, myCardV2, mySignNumber, myMsgNumber, myFollowNumber, myScoreNumber, exitLogin,
			mSignTextView, myGrouponCountV2, myCydycPaymentCountV2, wfjCardTypeText, wfjCurGrowUpValueText,
			coolTicketCount, wfjUserNameText, wushangText;
	private RelativeLayout my_groupon_layout_v2, myCydycPaymentLayoutV2, my_promotion_layout_v2, my_card_layout_v2,
			myCashLayout, my_sale_tickets_layout_v2, mySignGiftLayout, my_vipcard_layout_v2, feedback_layout_v3,
			myCydycEvaluationLayoutV2, myCydycGroupLayoutV2, improve_info_layout_v3,
			myAuctionLayoutV2, myCydycQueueLayoutV2, myMore, myFeedback, myService, myCydycBookLayoutV2,
			myGameTicketLayout, myCoolTicketLayout, myCydycMenuLayoutV2, myCydycTakeoutLayoutV2, myGiftTicketLayout,
			myTicketpackage, myWushang, myWushangRel;
	private RelativeLayout myConsumePointLayout, myParkPointLayout, myConsumeLogLayout, giftExchangeLayout, vipRel,
			myRightLayout, myPasswordLayout;
	private RelativeLayout myParkFindCarLayout, myParkBindLayout, myBookingOrder, my_movie_layout_v2;
	private RelativeLayout myLotteryTicketLayout, myLuckDrawLayout;
	private RelativeLayout myWaitReceivingLayout, myWaitEvaluateLayout, myCustomerServiceLayout;
	private RelativeLayout myAppointment, my_book_layout_v2, my_menu_layout_v2, my_sale_layout_v2,
			my_grouppurchase_layout_v2, my_ticket_layout_v2, my_park_payment_layout_v2, myFood,
			myCodeInvitation;
	private TextView myAuctionCountV2, myDiscountParkingText, myBookingDesignerText, myIMDesignerText;
	private TextView myWaitReceivingText, myWaitEvaluateText, myCydycEvaluationCountV2, myCustomerServiceText;
	private TextView mySaleTicketsCountV2, myGiftTicketCountV2, mySignGiftTicketCountV2, myGroupPurchaseCountV2,
			myTicketCountV2, myCydycMenuCountV2, myCydycTakeoutCountV2, myCydycQueueCountV2, myCydycGroupCountV2,
			myParkPaymentCountV2, myBookCountV2, myMenuCountV2, myGameTicketCountV2, myCydycBookCountV2,
			myMovieCountV2, mySaleCountV2, myWaitEarnestMoneyText, myWaitBalanceText, myBookingParkingText;
	private TextView myPointText, myRedPacketText, myCodeInvitationText;
	private TextView myActivityCountV2, myPromotionCountV2, myParkCountV2;

	private RelativeLayout myLsjLayout;
	private CustomerScrollView personalScrollView;
	private View moveView, baseLine;
	private ImageView my_avatar_v2, myImgBg;
	private ImageView myMoreSetting;
	/**
	 * Shared by most onClick branches and by the lottery and card-package helpers; branches that
	 * start a screen build a new Intent first, so extras from an earlier tap are not carried over.
	 */
	private Intent intent;
	/**
	 * Replaced by getUrl each time the lottery row is tapped; the cancel handler and both response
	 * callbacks dismiss whatever instance this field holds when they run.
	 */
	private LoadingDialog dialog;

	private Activity mActivity;
	/**
	 * Avatar address from the last successful initData response; the same value is stored as the
	 * avatar view's tag.
	 */
	private String strAvatar;
	private ImageView mUnsignImgView;
	/**
	 * Starts empty and is written only by getMenuInfo, from MallConfig.getCheckinUrl.
	 */
	private String checkInUrl = "";

	/**
	 * Suffixes passed to Common.getToday by getTodaySignStatus to bound the check-in record query
	 * to the current day, from its first second to its last.
	 */
	public static final String TODAYSTART = " 00:00:00";
	public static final String TODAYEND = " 23:59:59";

	/**
	 * Name of the private SharedPreferences file that mirrors wfjCardPkgJson under the key "data".
	 * getWfjVipCards writes it, the VIP-card branch of onClick reads it, and logout resets the
	 * key.
	 */
	public static final String WFJ_CARD_PKG_DATA = "wfj_card_pkg_data";

	/**
	 * Card-package response for the mall where checkMall returns 15. It stays null until
	 * getWfjVipCards parses a response or onClick restores it from preferences, and logout sets it
	 * back to null. gotoWfjActivity dereferences it directly, so its only caller checks for null
	 * first.
	 */
	private JSONObject wfjCardPkgJson = null;

	/**
	 * Only logs the lifecycle step; all view setup happens earlier, in onCreateView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Common.buryPrintln("onActivityCreated");
	}

	/**
	 * Order matters here: initViews must run first because it sets mActivity and finds exitLogin,
	 * and both are used below. The card-package prefetch for the checkMall 15 mall starts as soon
	 * as the view exists, so the data may already be cached by the time the VIP-card row is
	 * tapped.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.user_fragment_v5, container, false);
		initViews(v);
        String userToken = UserData.getUserToken(getActivity());
		Common.buryPrintln("onCreateView");
		// TextUtils.isEmpty treats null and "" alike, so either one hides the logout text;
		// initData additionally rejects the literal text "null".
		if (TextUtils.isEmpty(userToken)) {
			Common.buryPrintln("userToken == null");
			exitLogin.setVisibility(View.GONE);
		}
		
		if(Common.checkMall(mActivity) == 15){
			getWfjVipCards();
		}
		return v;
	}

	/**
	 * Path supplied by CoverDate for the header background; it is read in initViews and read again
	 * when UserCoverActivity returns the COVER result.
	 */
	private String coverImgUrl = "";

	/**
	 * Works in three phases: rows and their label and count views are found first, then the
	 * per-mall item list is applied through controlUserItem, then section containers and the
	 * header are settled. controlUserItem writes to fields such as myRedPacketText and
	 * myCodeInvitationText, so those must be found above the config loop; the header views found
	 * after the loop are never touched by it. It also sets mActivity, which the other methods rely
	 * on.
	 */
	public void initViews(View v) {
		mActivity = getActivity();
		vipRel = (RelativeLayout) v.findViewById(R.id.vip_rel);
		// No handler is attached to the VIP section container itself; only its child rows get this
		// fragment as listener in openClick.
		vipRel.setOnClickListener(null);
		myFeedback = (RelativeLayout) v.findViewById(R.id.my_feedback);
		myService = (RelativeLayout) v.findViewById(R.id.my_service);
		myTicketpackage = (RelativeLayout) v.findViewById(R.id.myticketpackage);
		myTicketpackage.setOnClickListener(null);
		commonUserInfoLin = (LinearLayout) v.findViewById(R.id.common_user_info_lin);
		cydycFeedbackService = (LinearLayout) v.findViewById(R.id.cydyc_feedback_service);
		wfjUserInfoLin = (LinearLayout) v.findViewById(R.id.wfj_user_info_lin);
		wfjCardTypeText = (TextView) v.findViewById(R.id.wfj_card_type_text);
		wfjGrowUpValueProgressLin = (LinearLayout) v.findViewById(R.id.wfj_growup_value_progress_lin);
		wfjGrowUpvalueProgressItem = (LinearLayout) v.findViewById(R.id.wfj_growup_value_progress_item);
		wfjCurGrowUpValueText = (TextView) v.findViewById(R.id.wfj_cur_grow_up_value_text);
		wfjUserNameText = (TextView) v.findViewById(R.id.user_name_text);
		myWushang = (RelativeLayout) v.findViewById(R.id.my_wushang);
		myWushangRel = (RelativeLayout) v.findViewById(R.id.my_wushang_rel);

		// The separate feedback and service block is made visible only when CydycUtil matches the
		// current mall id; otherwise it keeps the visibility given by the layout.
		if(CydycUtil.isCydycByMid(mActivity)){
			cydycFeedbackService.setVisibility(View.VISIBLE);
		}

		myAppointment = (RelativeLayout) v.findViewById(R.id.my_appointment);
		myBookingOrder = (RelativeLayout) v.findViewById(R.id.my_booking_order);
		myScoreLayout = (LinearLayout) v.findViewById(R.id.my_score_layout);
		myScoreNumber = (TextView) v.findViewById(R.id.my_score_number);
		myFollowLayout = (LinearLayout) v.findViewById(R.id.my_follow_layout);
		myFollowNumber = (TextView) v.findViewById(R.id.my_follow_number);
		mySignLayout = (LinearLayout) v.findViewById(R.id.my_sign_layout);
		mySignNumber = (TextView) v.findViewById(R.id.my_sign_number);
		mSignTextView = (TextView) v.findViewById(R.id.sign_text);
		mUnsignImgView = (ImageView) v.findViewById(R.id.unsigned_point_img);
		myMsgLayout = (LinearLayout) v.findViewById(R.id.my_msg_layout);
		myMsgNumber = (TextView) v.findViewById(R.id.my_msg_number);

		myConsumePointLayout = (RelativeLayout) v.findViewById(R.id.my_consume_point_layout_v3);
		myParkPointLayout = (RelativeLayout) v.findViewById(R.id.my_park_point_layout_v2);
		myConsumeLogLayout = (RelativeLayout) v.findViewById(R.id.my_consume_log_layout_v2);
		giftExchangeLayout = (RelativeLayout) v.findViewById(R.id.giftexchange_layout_v3);
		myRightLayout = (RelativeLayout) v.findViewById(R.id.my_right_layout_v3);
		myPasswordLayout = (RelativeLayout) v.findViewById(R.id.my_password_layout_v3);
		myPointRegisterLayout = (RelativeLayout) v.findViewById(R.id.my_point_register_layout_v3);
		myPointQueryLayout = (RelativeLayout) v.findViewById(R.id.my_point_query_layout_v3);
		my_vipcard_layout_v2 = (RelativeLayout) v.findViewById(R.id.my_vipcard_layout_v2);
		my_card_layout_v2 = (RelativeLayout) v.findViewById(R.id.my_card_layout_v2);
		feedback_layout_v3 = (RelativeLayout) v.findViewById(R.id.feedback_layout_v3);
		echelonKeepLayout = (RelativeLayout) v.findViewById(R.id.echelon_keep_v3);
		monthInfoLayout = (RelativeLayout) v.findViewById(R.id.month_info_layout_v3);
		unionUnitLayout = (RelativeLayout) v.findViewById(R.id.union_unit_layout_v3);
		childrenPassportLayout = (RelativeLayout) v.findViewById(R.id.children_passport_layout_v3);

		improve_info_layout_v3 = (RelativeLayout) v.findViewById(R.id.improve_info_layout_v3);

		my_groupon_layout_v2 = (RelativeLayout) v.findViewById(R.id.my_groupon_layout_v2);
		myGrouponCountV2 = (TextView) v.findViewById(R.id.my_groupon_count_v2);
		my_promotion_layout_v2 = (RelativeLayout) v.findViewById(R.id.my_promotion_layout_v2);
		myPromotionCountV2 = (TextView) v.findViewById(R.id.my_promotion_count_v2);
		myActivityLayoutV2 = (RelativeLayout) v.findViewById(R.id.my_activity_layout_v2);
		myActivityCountV2 = (TextView) v.findViewById(R.id.my_activity_count_v2);

		myCashLayout = (RelativeLayout) v.findViewById(R.id.my_cash_layout_v2);

		mySignGiftLayout = (RelativeLayout) v.findViewById(R.id.my_sign_gift_ticket_layout_v3);
		mySignGiftTicketCountV2 = (TextView) v.findViewById(R.id.my_sign_gift_ticket_count_v2);
		my_sale_tickets_layout_v2 = (RelativeLayout) v.findViewById(R.id.my_sale_tickets_layout_v2);
		mySaleTicketsCountV2 = (TextView) v.findViewById(R.id.my_sale_tickets_count_v2);
		myGiftTicketLayout = (RelativeLayout) v.findViewById(R.id.my_gift_ticket_layout_v3);
		myGiftTicketCountV2 = (TextView) v.findViewById(R.id.my_gift_ticket_count_v2);

		myGameTicketLayout = (RelativeLayout) v.findViewById(R.id.my_game_ticket_layout_v3);
		myGameTicketCountV2 = (TextView) v.findViewById(R.id.my_game_ticket_count_v2);

		myLotteryTicketLayout = (RelativeLayout) v.findViewById(R.id.my_lottery_ticket_layout_v3);
		myLuckDrawLayout = (RelativeLayout) v.findViewById(R.id.my_luck_draw_layout_v3);
		myCoolTicketLayout = (RelativeLayout) v.findViewById(R.id.my_cool_ticket_layout_v3);
		coolTicketCount = (TextView) v.findViewById(R.id.my_cool_ticket_count_v2);

		myOrderLayout = (RelativeLayout) v.findViewById(R.id.my_order_layout);
		my_movie_layout_v2 = (RelativeLayout) v.findViewById(R.id.my_movie_layout_v2);
		myMovieCountV2 = (TextView) v.findViewById(R.id.my_movie_count_v2);
		my_sale_layout_v2 = (RelativeLayout) v.findViewById(R.id.my_sale_layout_v2);
		mySaleCountV2 = (TextView) v.findViewById(R.id.my_sale_count_v2);
		myAuctionLayoutV2 = (RelativeLayout) v.findViewById(R.id.my_auction_layout_v2);
		myAuctionCountV2 = (TextView) v.findViewById(R.id.my_auction_count_v2);
		my_grouppurchase_layout_v2 = (RelativeLayout) v.findViewById(R.id.my_grouppurchase_layout_v2);
		myGroupPurchaseCountV2 = (TextView) v.findViewById(R.id.my_grouppurchase_count_v2);
		myLsjLayout = (RelativeLayout) v.findViewById(R.id.my_lsj_layout_v2);

		my_park = (RelativeLayout) v.findViewById(R.id.my_park);
		my_park_layout_v2 = (RelativeLayout) v.findViewById(R.id.my_park_layout_v2);
		my_park_payment_layout_v2 = (RelativeLayout) v.findViewById(R.id.my_park_payment_layout_v2);
		myParkPaymentCountV2 = (TextView) v.findViewById(R.id.my_park_payment_count_v2);
		myParkFindCarLayout = (RelativeLayout) v.findViewById(R.id.my_park_find_car_layout_v2);
		myParkBindLayout = (RelativeLayout) v.findViewById(R.id.my_park_bind_layout_v2);

		myFood = (RelativeLayout) v.findViewById(R.id.my_food);
		my_ticket_layout_v2 = (RelativeLayout) v.findViewById(R.id.my_ticket_layout_v2);
		myTicketCountV2 = (TextView) v.findViewById(R.id.my_ticket_count_v2);
		my_book_layout_v2 = (RelativeLayout) v.findViewById(R.id.my_book_layout_v2);
		myBookCountV2 = (TextView) v.findViewById(R.id.my_book_count_v2);
		my_menu_layout_v2 = (RelativeLayout) v.findViewById(R.id.my_menu_layout_v2);
		myMenuCountV2 = (TextView) v.findViewById(R.id.my_menu_count_v2);

		myCydycTakeoutLayoutV2 = (RelativeLayout) v.findViewById(R.id.my_cydyc_takeout_layout_v2);
		myCydycTakeoutCountV2 = (TextView) v.findViewById(R.id.my_cydyc_takeout_count_v2);
		myCydycMenuLayoutV2 = (RelativeLayout) v.findViewById(R.id.my_cydyc_menu_layout_v2);
		myCydycMenuCountV2 = (TextView) v.findViewById(R.id.my_cydyc_menu_count_v2);
		myCydycBookLayoutV2 = (RelativeLayout) v.findViewById(R.id.my_cydyc_book_layout_v2);
		myCydycBookCountV2 = (TextView) v.findViewById(R.id.my_cydyc_book_count_v2);
		myCydycQueueLayoutV2 = (RelativeLayout) v.findViewById(R.id.my_cydyc_queue_layout_v2);
		myCydycQueueCountV2 = (TextView) v.findViewById(R.id.my_cydyc_queue_count_v2);
		myCydycGroupLayoutV2 = (RelativeLayout) v.findViewById(R.id.my_cydyc_group_layout_v2);
		myCydycGroupCountV2 = (TextView) v.findViewById(R.id.my_cydyc_group_count_v2);
		myCydycEvaluationLayoutV2 = (RelativeLayout) v.findViewById(R.id.my_cydyc_evaluation_layout_v2);
		myCydycEvaluationCountV2 = (TextView) v.findViewById(R.id.my_cydyc_evaluation_count_v2);
		myCydycPaymentLayoutV2 = (RelativeLayout) v.findViewById(R.id.my_cydyc_payment_layout_v2);
		myCydycPaymentCountV2 = (TextView) v.findViewById(R.id.my_cydyc_payment_count_v2);
		monthInfoLayout = (RelativeLayout) v.findViewById(R.id.month_info_layout_v3);

		myMore = (RelativeLayout) v.findViewById(R.id.my_more_v2);

		myRedPacketLayout = (RelativeLayout) v.findViewById(R.id.my_red_packet_layout_v2);
		myRedPacketText = (TextView) v.findViewById(R.id.my_red_packet_text);
		myPointLayout = (RelativeLayout) v.findViewById(R.id.my_point_layout_v2);
		myPointText = (TextView) v.findViewById(R.id.my_point_text);
		myWaitEarnestMoneyLayout = (RelativeLayout) v.findViewById(R.id.my_wait_earnest_money_layout_v2);
		myWaitEarnestMoneyText = (TextView) v.findViewById(R.id.my_wait_earnest_money_text);
		myWaitBalanceLayout = (RelativeLayout) v.findViewById(R.id.my_wait_balance_layout_v2);
		myWaitBalanceText = (TextView) v.findViewById(R.id.my_wait_balance_text);

		myWaitReceivingLayout = (RelativeLayout) v.findViewById(R.id.my_wait_receiving_layout_v2);
		myWaitReceivingText = (TextView) v.findViewById(R.id.my_wait_receiving_text);
		myWaitEvaluateLayout = (RelativeLayout) v.findViewById(R.id.my_wait_evaluate_layout_v2);
		myWaitEvaluateText = (TextView) v.findViewById(R.id.my_wait_evaluate_text);
		myCustomerServiceLayout = (RelativeLayout) v.findViewById(R.id.my_customer_service_layout_v2);
		myCustomerServiceText = (TextView) v.findViewById(R.id.my_customer_service_text);

		myBookingParkingLayout = (RelativeLayout) v.findViewById(R.id.my_booking_parking_layout_v2);
		myBookingParkingText = (TextView) v.findViewById(R.id.my_booking_parking_text);
		myDiscountParkingLayout = (RelativeLayout) v.findViewById(R.id.my_discount_parking_layout_v2);
		myDiscountParkingText = (TextView) v.findViewById(R.id.my_discount_parking_text);
		myBookingDesignerLayout = (RelativeLayout) v.findViewById(R.id.my_booking_designer_layout_v2);
		myBookingDesignerText = (TextView) v.findViewById(R.id.my_booking_designer_text);
		myIMDesignerLayout = (RelativeLayout) v.findViewById(R.id.my_i_m_designer_layout_v2);
		myIMDesignerText = (TextView) v.findViewById(R.id.my_i_m_designer_text);
		myDesign = (RelativeLayout) v.findViewById(R.id.my_design);
		myCodeInvitation = (RelativeLayout) v.findViewById(R.id.my_code_invitation);
		myCodeInvitationText = (TextView) v.findViewById(R.id.invitation_code_text);

		// The asset is a JSON array of objects, each with a "mid" string and a "d" array of row
		// entries. The entry whose mid equals Common.getMid wins. If none matches, or the match
		// has an empty "d", the entry whose mid equals the R.string.mid resource is used instead.
		// Example: with entries for "12" and for the resource mid, and a current mid of "99", the
		// first loop finds nothing and the second picks the resource mid's list.
		String userConfigString = FileUtil.readAssets(mActivity, "UserConfig.json");
		JSONArray userConfig = null;
		try {
			JSONArray userConfigJsonArray = new JSONArray(userConfigString);
			if (userConfigJsonArray.length() > 0) {
				for (int i = 0; i < userConfigJsonArray.length(); i++) {
					if (userConfigJsonArray.optJSONObject(i).optString("mid").equals(Common.getMid(mActivity))) {
						userConfig = userConfigJsonArray.optJSONObject(i).optJSONArray("d");
						break;
					}
				}
				if (userConfig == null || userConfig.length() == 0) {
					for (int j = 0; j < userConfigJsonArray.length(); j++) {
						if (userConfigJsonArray.optJSONObject(j).optString("mid")
								.equals(mActivity.getResources().getString(R.string.mid))) {
							userConfig = userConfigJsonArray.optJSONObject(j).optJSONArray("d");
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			// A malformed asset is only logged; userConfig stays null, so every row keeps the
			// visibility from the layout XML.
			e.printStackTrace();
		}
		// Each entry carries item_num (which row), item_name and item_name_en (the label) and is
		// (1 shows the row, anything else hides it). optInt returns 0 for an absent key, so an
		// entry without "is" hides its row, and one without item_num falls to the default case and
		// changes nothing.
		if (userConfig != null) {
			for (int t = 0; t < userConfig.length(); t++) {
				int item = userConfig.optJSONObject(t).optInt("item_num");

				// A new LanguageControl is built per entry, and it chooses which of the two label
				// keys of that entry supplies the row text.
				LanguageControl lControl = new LanguageControl(mActivity);

				String itemNameString = lControl.getStringInJSON(userConfig.optJSONObject(t), "item_name",
						"item_name_en");
				int is = userConfig.optJSONObject(t).optInt("is");

				Common.println("UserFragmentV5 =========== " + t + ", item: " + item +
						", itemNameString: " + itemNameString +
						", is: " + is);

				controlUserItem(item, itemNameString, is, v);
			}

		}

		// Section containers are collapsed only after the whole list has been applied, because any
		// later entry may re-show a row. The order section hides when its movie, sale,
		// group-purchase and myLsjLayout rows are all GONE; nothing here re-shows it, so otherwise
		// it keeps the layout's visibility.
		if (my_movie_layout_v2.getVisibility() == View.GONE && my_sale_layout_v2.getVisibility() == View.GONE
				&& my_grouppurchase_layout_v2.getVisibility() == View.GONE && myLsjLayout.getVisibility() == View.GONE)
			myOrderLayout.setVisibility(View.GONE);
		// Parking section test: the list, payment, bind, booking and discount rows must all be
		// GONE. myParkFindCarLayout is not part of the test, so that row on its own does not keep
		// the section visible.
		if(my_park_layout_v2.getVisibility() == View.GONE && my_park_payment_layout_v2.getVisibility() == View.GONE
				&& myParkBindLayout.getVisibility() == View.GONE && myBookingParkingLayout.getVisibility() == View.GONE
				&& myDiscountParkingLayout.getVisibility() == View.GONE)
			my_park.setVisibility(View.GONE);
		// Unlike the order and parking checks, the VIP section gets an explicit VISIBLE in the
		// else branch, so it opens as soon as any one of these sixteen rows is shown.
		if (myConsumePointLayout.getVisibility() == View.GONE && myParkPointLayout.getVisibility() == View.GONE
				&& myConsumeLogLayout.getVisibility() == View.GONE && giftExchangeLayout.getVisibility() == View.GONE
				&& myRightLayout.getVisibility() == View.GONE && myPasswordLayout.getVisibility() == View.GONE
				&& myPointRegisterLayout.getVisibility() == View.GONE && myPointQueryLayout.getVisibility() == View.GONE
				&& my_vipcard_layout_v2.getVisibility() == View.GONE && my_card_layout_v2.getVisibility() == View.GONE
				&& feedback_layout_v3.getVisibility() == View.GONE && myBookingOrder.getVisibility() == View.GONE
				&& echelonKeepLayout.getVisibility() == View.GONE && monthInfoLayout.getVisibility() == View.GONE
				&& unionUnitLayout.getVisibility() == View.GONE && childrenPassportLayout.getVisibility() == View.GONE) {
			vipRel.setVisibility(View.GONE);
		}else{
			vipRel.setVisibility(View.VISIBLE);
		}
		// Ticket-package section over seven rows, again with an explicit VISIBLE otherwise. The
		// game, lottery, luck-draw and cool-ticket rows are not part of this test.
		if(my_groupon_layout_v2.getVisibility() == View.GONE
				&& my_promotion_layout_v2.getVisibility() == View.GONE && myActivityLayoutV2.getVisibility() == View.GONE
				&& myCashLayout.getVisibility() == View.GONE && mySignGiftLayout.getVisibility() == View.GONE
				&& my_sale_tickets_layout_v2.getVisibility() == View.GONE && myGiftTicketLayout.getVisibility() == View.GONE){
			myTicketpackage.setVisibility(View.GONE);
		}else{
			myTicketpackage.setVisibility(View.VISIBLE);
		}

		// The food section over these nine rows is only ever hidden here, never re-shown; it
		// otherwise keeps the layout's visibility.
		if(my_ticket_layout_v2.getVisibility() == View.GONE && my_book_layout_v2.getVisibility() == View.GONE
				&& my_menu_layout_v2.getVisibility() == View.GONE && myCydycTakeoutLayoutV2.getVisibility() == View.GONE
				&& myCydycMenuLayoutV2.getVisibility() == View.GONE && myCydycBookLayoutV2.getVisibility() == View.GONE
				&& myCydycQueueLayoutV2.getVisibility() == View.GONE && myCydycGroupLayoutV2.getVisibility() == View.GONE
				&& myCydycEvaluationLayoutV2.getVisibility() == View.GONE){
			myFood.setVisibility(View.GONE);
		}

		// For malls matched by CydycUtil the food section is hidden even when some of its rows are
		// visible.
		if(CydycUtil.isCydycByMid(mActivity)) {
			myFood.setVisibility(View.GONE);
		}
		// The appointment header follows the booking-order row, the only row checked for it.
		if(myBookingOrder.getVisibility() == View.GONE){
			myAppointment.setVisibility(View.GONE);
		}

		// The outer wushang block follows its single inner row, which controlUserItem case 65
		// controls.
		if(myWushangRel.getVisibility() == View.GONE){
			myWushang.setVisibility(View.GONE);
		}

		myCardV2 = (TextView) v.findViewById(R.id.my_card_v2);
		my_avatar_v2 = (ImageView) v.findViewById(R.id.my_avatar_v2);
		my_name_v2 = (TextView) v.findViewById(R.id.my_name_v2);
		my_avatar_layout_v2 = (LinearLayout) v.findViewById(R.id.my_avatar_layout_v2);
		myMoreSetting = (ImageView) v.findViewById(R.id.my_more_setting);
		exitLogin = (TextView) v.findViewById(R.id.exit_login);
		personalScrollView = (CustomerScrollView) v.findViewById(R.id.personalScrollView);
		myImgBg = (ImageView) v.findViewById(R.id.my_img_bg);
		moveView = (View) v.findViewById(R.id.move_view);
		baseLine = (View) v.findViewById(R.id.base_line);

		// CustomerScrollView receives the header image, move view and base line found just above;
		// the logout branch later returns this scroll view to the top with scrollTo(0, 0).
		personalScrollView.setImageView(myImgBg);
		personalScrollView.setMoveView(moveView);
		personalScrollView.setBaseLine(baseLine);

		// A saved, non-empty cover path replaces the layout's default header image; a null or
		// empty path leaves the default in place.
		coverImgUrl = CoverDate.getCoverImgUrl(mActivity);
		if (coverImgUrl != null && !coverImgUrl.equals("")) {
			myImgBg.setImageBitmap(ImageUtil.readBitmap(mActivity, coverImgUrl));
		}

		// MainActivity.isTabMore is a static flag read once here. The settings icon is hidden
		// while it is true, and a later change takes effect only when this view is rebuilt.
		if (MainActivity.isTabMore) {
			myMoreSetting.setVisibility(View.GONE);
		} else {
			myMoreSetting.setVisibility(View.VISIBLE);
		}

		// The design section depends on the designer rows set by controlUserItem cases 62 and 63,
		// so this check must stay after the config loop.
		if(myBookingDesignerLayout.getVisibility() != View.VISIBLE && myIMDesignerLayout.getVisibility() != View.VISIBLE){
			myDesign.setVisibility(View.GONE);
		}else{
			myDesign.setVisibility(View.VISIBLE);
		}
		// openClick dereferences the row fields, so it must run after all findViewById calls
		// above; an id absent from the layout leaves a null field, and the setOnClickListener call
		// on it would throw.
		openClick();
	}

	/**
	 * Maps one config item number to one row. Cases 1 to 65 each cover a single row: is == 1 sets
	 * the row's label to itemNameString and makes it VISIBLE, and any other value makes it GONE.
	 * Numbers outside that range reach the default case and change nothing. Entries are applied in
	 * list order, so if the list repeats an item_num the last entry decides. Most cases look the
	 * label view up in v on each call, while cases 3 and 53 to 64 reuse label fields found in
	 * initViews.
	 */
	private void controlUserItem(int item, String itemNameString, int is, View v) {
		switch (item) {
			case 1:
				if(is == 1){
					TextView my_score_text = (TextView) v.findViewById(R.id.my_score_text);
					my_score_text.setText(itemNameString);
					myScoreLayout.setVisibility(View.VISIBLE);
				}else {
					myScoreLayout.setVisibility(View.GONE);
				}
				break;
			case 2:
				if(is == 1){
					TextView my_follow_text = (TextView) v.findViewById(R.id.my_follow_text);
					my_follow_text.setText(itemNameString);
					myFollowLayout.setVisibility(View.VISIBLE);
				}else {
					myFollowLayout.setVisibility(View.GONE);
				} 
				break;
			case 3:
				if(is == 1){
					// The configured sign label lands in mSignTextView. getTodaySignStatus and the
					// logout branch later overwrite this same view with status texts, so the
					// configured label shows only until one of them runs.
					mSignTextView.setText(itemNameString);
					mySignLayout.setVisibility(View.VISIBLE);
				}else {
					mySignLayout.setVisibility(View.GONE);
				}
				break;
			case 4:
				if(is == 1){
					TextView my_msg_text = (TextView) v.findViewById(R.id.my_msg_text);
					my_msg_text.setText(itemNameString);
					myMsgLayout.setVisibility(View.VISIBLE);
				}else {
					myMsgLayout.setVisibility(View.GONE);
				}
				break;
			case 5:
				if(is == 1){
					TextView my_consume_point_text = (TextView) v.findViewById(R.id.my_consume_point_text);
					my_consume_point_text.setText(itemNameString);
					myConsumePointLayout.setVisibility(View.VISIBLE);
				}else {
					myConsumePointLayout.setVisibility(View.GONE);
				}
				break;
			case 6:
				if(is == 1){
					TextView my_park_point_text = (TextView) v.findViewById(R.id.my_park_point_text);
					my_park_point_text.setText(itemNameString);
					myParkPointLayout.setVisibility(View.VISIBLE);
				}else {
					myParkPointLayout.setVisibility(View.GONE);
				}
				break;
			case 7:
				if(is == 1){
					TextView my_consume_point_query_text = (TextView) v.findViewById(R.id.my_consume_point_query_text);
					my_consume_point_query_text.setText(itemNameString);
					myConsumeLogLayout.setVisibility(View.VISIBLE);
				}else {
					myConsumeLogLayout.setVisibility(View.GONE);
				}
				break;
			case 8:
				if(is == 1){
					TextView my_gift_exchange_text = (TextView) v.findViewById(R.id.my_gift_exchange_text);
					my_gift_exchange_text.setText(itemNameString);
					giftExchangeLayout.setVisibility(View.VISIBLE);
				}else {
					giftExchangeLayout.setVisibility(View.GONE);
				}
				break;
			case 9:
				if(is == 1){
					TextView my_vip_rights_text = (TextView) v.findViewById(R.id.my_vip_rights_text);
					my_vip_rights_text.setText(itemNameString);
					myRightLayout.setVisibility(View.VISIBLE);
				}else {
					myRightLayout.setVisibility(View.GONE);
				}
				break;
			case 10:
				if(is == 1){
					TextView my_payment_password_text = (TextView) v.findViewById(R.id.my_payment_password_text);
					my_payment_password_text.setText(itemNameString);
					myPasswordLayout.setVisibility(View.VISIBLE);
				}else {
					myPasswordLayout.setVisibility(View.GONE);
				}
				break;
			case 11:
				if(is == 1){
					TextView my_point_register_text = (TextView) v.findViewById(R.id.my_point_register_text);
					my_point_register_text.setText(itemNameString);
					myPointRegisterLayout.setVisibility(View.VISIBLE);
				}else {
					myPointRegisterLayout.setVisibility(View.GONE);
				}
				break;
			case 12:
				if(is == 1){
					TextView my_point_query_text = (TextView) v.findViewById(R.id.my_point_query_text);
					my_point_query_text.setText(itemNameString);
					myPointQueryLayout.setVisibility(View.VISIBLE);
				}else {
					myPointQueryLayout.setVisibility(View.GONE);
				}
				break;
			case 13:
				if(is == 1){
					TextView my_mall_vipcard_text = (TextView) v.findViewById(R.id.my_mall_vipcard_text);
					my_mall_vipcard_text.setText(itemNameString);
					my_vipcard_layout_v2.setVisibility(View.VISIBLE);
				}else {
					my_vipcard_layout_v2.setVisibility(View.GONE);
				}
				break;
			case 14:
				if(is == 1){
					TextView my_shop_vipcard_text = (TextView) v.findViewById(R.id.my_shop_vipcard_text);
					my_shop_vipcard_text.setText(itemNameString);
					my_card_layout_v2.setVisibility(View.VISIBLE);
				}else {
					my_card_layout_v2.setVisibility(View.GONE);
				}
				break;
			case 15:
				if(is == 1){
					TextView my_feedback_text = (TextView) v.findViewById(R.id.my_feedback_text);
					my_feedback_text.setText(itemNameString);
					feedback_layout_v3.setVisibility(View.VISIBLE);
				}else {
					feedback_layout_v3.setVisibility(View.GONE);
				}
				break;
			case 16:
				if(is == 1){
					TextView my_month_info_text = (TextView) v.findViewById(R.id.my_month_info_text);
					my_month_info_text.setText(itemNameString);
					monthInfoLayout.setVisibility(View.VISIBLE);
				}else {
					monthInfoLayout.setVisibility(View.GONE);
				}
				break;
			case 17:
				if(is == 1){
					TextView my_union_unit_text = (TextView) v.findViewById(R.id.my_union_unit_text);
					my_union_unit_text.setText(itemNameString);
					unionUnitLayout.setVisibility(View.VISIBLE);
				}else {
					unionUnitLayout.setVisibility(View.GONE);
				}
				break;
			case 18:
				if(is == 1){
					TextView my_echelon_keep_text = (TextView) v.findViewById(R.id.my_echelon_keep_text);
					my_echelon_keep_text.setText(itemNameString);
					echelonKeepLayout.setVisibility(View.VISIBLE);
				}else {
					echelonKeepLayout.setVisibility(View.GONE);
				}
				break;
			case 19:
				if(is == 1){
					TextView my_children_passport_text = (TextView) v.findViewById(R.id.my_children_passport_text);
					my_children_passport_text.setText(itemNameString);
					childrenPassportLayout.setVisibility(View.VISIBLE);
				}else {
					childrenPassportLayout.setVisibility(View.GONE);
				}
				break;
			case 20:
				if(is == 1){
					// Re-finds the improve-info row by the same id initViews used, so the field
					// still refers to the same view.
					improve_info_layout_v3 = (RelativeLayout) v.findViewById(R.id.improve_info_layout_v3);
					TextView improve_info_v3 = (TextView) v.findViewById(R.id.improve_info_v3);
					improve_info_v3.setText(itemNameString);
					improve_info_layout_v3.setVisibility(View.VISIBLE);
				}else {
					improve_info_layout_v3.setVisibility(View.GONE);
				}
				break;
			case 21:
				if(is == 1){
					TextView my_groupon_ticket_text = (TextView) v.findViewById(R.id.my_groupon_ticket_text);
					my_groupon_ticket_text.setText(itemNameString);
					my_groupon_layout_v2.setVisibility(View.VISIBLE);
				}else {
					my_groupon_layout_v2.setVisibility(View.GONE);
				}
				break;
			case 22:
				if(is == 1){
					TextView my_promotion_text = (TextView) v.findViewById(R.id.my_promotion_text);
					my_promotion_text.setText(itemNameString);
					my_promotion_layout_v2.setVisibility(View.VISIBLE);
				}else {
					my_promotion_layout_v2.setVisibility(View.GONE);
				}
				break;
			case 23:
				if(is == 1){
					TextView my_activity_text = (TextView) v.findViewById(R.id.my_activity_text);
					my_activity_text.setText(itemNameString);
					myActivityLayoutV2.setVisibility(View.VISIBLE);
				}else {
					myActivityLayoutV2.setVisibility(View.GONE);
				}
				break;
			case 24:
				if(is == 1){
					TextView my_cash_ticket_text = (TextView) v.findViewById(R.id.my_cash_ticket_text);
					my_cash_ticket_text.setText(itemNameString);
					myCashLayout.setVisibility(View.VISIBLE);
				}else {
					myCashLayout.setVisibility(View.GONE);
				}
				break;
			case 25:
				if(is == 1){
					TextView my_sign_gift_ticket_text = (TextView) v.findViewById(R.id.my_sign_gift_ticket_text);
					my_sign_gift_ticket_text.setText(itemNameString);
					mySignGiftLayout.setVisibility(View.VISIBLE);
				}else {
					mySignGiftLayout.setVisibility(View.GONE);
				}
				break;
			case 26:
				if(is == 1){
					TextView my_sale_ticket_text = (TextView) v.findViewById(R.id.my_sale_ticket_text);
					my_sale_ticket_text.setText(itemNameString);
					my_sale_tickets_layout_v2.setVisibility(View.VISIBLE);
				}else {
					my_sale_tickets_layout_v2.setVisibility(View.GONE);
				}
				break;
			case 27:
				if(is == 1){
					TextView my_gift_ticket_text = (TextView) v.findViewById(R.id.my_gift_ticket_text);
					my_gift_ticket_text.setText(itemNameString);
					myGiftTicketLayout.setVisibility(View.VISIBLE);
				}else {
					myGiftTicketLayout.setVisibility(View.GONE);
				}
				break;
			case 28:
				if(is == 1){
					TextView my_game_ticket_text = (TextView) v.findViewById(R.id.my_game_ticket_text);
					my_game_ticket_text.setText(itemNameString);
					myGameTicketLayout.setVisibility(View.VISIBLE);
				}else {
					myGameTicketLayout.setVisibility(View.GONE);
				}
				break;
			case 29:
				if(is == 1){
					TextView my_lottery_ticket_text = (TextView) v.findViewById(R.id.my_lottery_ticket_text);
					my_lottery_ticket_text.setText(itemNameString);
					myLotteryTicketLayout.setVisibility(View.VISIBLE);
				}else {
					myLotteryTicketLayout.setVisibility(View.GONE);
				}
				break;
			case 30:
				if(is == 1){
					TextView my_luck_draw_ticket_text = (TextView) v.findViewById(R.id.my_luck_draw_ticket_text);
					my_luck_draw_ticket_text.setText(itemNameString);
					myLuckDrawLayout.setVisibility(View.VISIBLE);
				}else {
					myLuckDrawLayout.setVisibility(View.GONE);
				}
				break;
			case 31:
				if(is == 1){
					TextView my_cool_ticket_text = (TextView) v.findViewById(R.id.my_cool_ticket_text);
					my_cool_ticket_text.setText(itemNameString);
					myCoolTicketLayout.setVisibility(View.VISIBLE);
				}else {
					myCoolTicketLayout.setVisibility(View.GONE);
				}
				break;
			case 32:
				if(is == 1){
					TextView my_movie_order_text = (TextView) v.findViewById(R.id.my_movie_order_text);
					my_movie_order_text.setText(itemNameString);
					my_movie_layout_v2.setVisibility(View.VISIBLE);
				}else {
					my_movie_layout_v2.setVisibility(View.GONE);
				}
				break;
			case 33:
				if(is == 1){
					TextView my_sale_order_text = (TextView) v.findViewById(R.id.my_sale_order_text);
					my_sale_order_text.setText(itemNameString);
					my_sale_layout_v2.setVisibility(View.VISIBLE);
				}else {
					my_sale_layout_v2.setVisibility(View.GONE);
				}
				break;
			case 34:
				if(is == 1){
					TextView my_groupon_order_text = (TextView) v.findViewById(R.id.my_groupon_order_text);
					my_groupon_order_text.setText(itemNameString);
					my_grouppurchase_layout_v2.setVisibility(View.VISIBLE);
				}else {
					my_grouppurchase_layout_v2.setVisibility(View.GONE);
				}
				break;
			case 35:
				if(is == 1){
					TextView my_lsj_order_text = (TextView) v.findViewById(R.id.my_lsj_order_text);
					my_lsj_order_text.setText(itemNameString);
					myLsjLayout.setVisibility(View.VISIBLE);
				}else {
					myLsjLayout.setVisibility(View.GONE);
				}
				break;
			case 36:
				if(is == 1){
					TextView my_park_text = (TextView) v.findViewById(R.id.my_park_text);
					my_park_text.setText(itemNameString);
					my_park_layout_v2.setVisibility(View.VISIBLE);
				}else {
					my_park_layout_v2.setVisibility(View.GONE);
				}
				break;
			case 37:
				if(is == 1){
					TextView my_park_payment_text = (TextView) v.findViewById(R.id.my_park_payment_text);
					my_park_payment_text.setText(itemNameString);
					my_park_payment_layout_v2.setVisibility(View.VISIBLE);
				}else {
					my_park_payment_layout_v2.setVisibility(View.GONE);
				}
				break;
			case 38:
				if(is == 1){
					TextView my_park_find_car_text = (TextView) v.findViewById(R.id.my_park_find_car_text);
					my_park_find_car_text.setText(itemNameString);
					myParkFindCarLayout.setVisibility(View.VISIBLE);
				}else {
					myParkFindCarLayout.setVisibility(View.GONE);
				}
				break;
			case 39:
				if(is == 1){
					TextView my_park_bind_text = (TextView) v.findViewById(R.id.my_park_bind_text);
					my_park_bind_text.setText(itemNameString);
					myParkBindLayout.setVisibility(View.VISIBLE);
				}else {
					myParkBindLayout.setVisibility(View.GONE);
				}
				break;
			case 40:
				if(is == 1){
					TextView my_queue_text = (TextView) v.findViewById(R.id.my_queue_text);
					my_queue_text.setText(itemNameString);
					my_ticket_layout_v2.setVisibility(View.VISIBLE);
				}else {
					my_ticket_layout_v2.setVisibility(View.GONE);
				}
				break;
			case 41:
				if(is == 1){
					TextView my_book_text = (TextView) v.findViewById(R.id.my_book_text);
					my_book_text.setText(itemNameString);
					my_book_layout_v2.setVisibility(View.VISIBLE);
				}else {
					my_book_layout_v2.setVisibility(View.GONE);
				}
				break;
			case 42:
				if(is == 1){
					TextView my_menu_text = (TextView) v.findViewById(R.id.my_menu_text);
					my_menu_text.setText(itemNameString);
					my_menu_layout_v2.setVisibility(View.VISIBLE);
				}else {
					my_menu_layout_v2.setVisibility(View.GONE);
				}
				break;
			case 43:
				if(is == 1){
					TextView my_cydyc_takeaway_text = (TextView) v.findViewById(R.id.my_cydyc_takeaway_text);
					my_cydyc_takeaway_text.setText(itemNameString);
					myCydycTakeoutLayoutV2.setVisibility(View.VISIBLE);
				}else {
					myCydycTakeoutLayoutV2.setVisibility(View.GONE);
				}
				break;
			case 44:
				if(is == 1){
					TextView my_cydyc_menu_text = (TextView) v.findViewById(R.id.my_cydyc_menu_text);
					my_cydyc_menu_text.setText(itemNameString);
					myCydycMenuLayoutV2.setVisibility(View.VISIBLE);
				}else {
					myCydycMenuLayoutV2.setVisibility(View.GONE);
				}
				break;
			case 45:
				if(is == 1){
					TextView my_cydyc_book_text = (TextView) v.findViewById(R.id.my_cydyc_book_text);
					my_cydyc_book_text.setText(itemNameString);
					myCydycBookLayoutV2.setVisibility(View.VISIBLE);
				}else {
					myCydycBookLayoutV2.setVisibility(View.GONE);
				}
				break;
			case 46:
				if(is == 1){
					TextView my_cydyc_queue_text = (TextView) v.findViewById(R.id.my_cydyc_queue_text);
					my_cydyc_queue_text.setText(itemNameString);
					myCydycQueueLayoutV2.setVisibility(View.VISIBLE);
				}else {
					myCydycQueueLayoutV2.setVisibility(View.GONE);
				}
				break;
			case 47:
				if(is == 1){
					TextView my_cydyc_groupon_text = (TextView) v.findViewById(R.id.my_cydyc_groupon_text);
					my_cydyc_groupon_text.setText(itemNameString);
					myCydycGroupLayoutV2.setVisibility(View.VISIBLE);
				}else {
					myCydycGroupLayoutV2.setVisibility(View.GONE);
				}
				break;
			case 48:
				if(is == 1){
					TextView my_cydyc_evaluation_text = (TextView) v.findViewById(R.id.my_cydyc_evaluation_text);
					my_cydyc_evaluation_text.setText(itemNameString);
					myCydycEvaluationLayoutV2.setVisibility(View.VISIBLE);
				}else {
					myCydycEvaluationLayoutV2.setVisibility(View.GONE);
				}
				break;
			case 49:
				if(is == 1){
					TextView my_cydyc_payment_text = (TextView) v.findViewById(R.id.my_cydyc_payment_text);
					my_cydyc_payment_text.setText(itemNameString);
					myCydycPaymentLayoutV2.setVisibility(View.VISIBLE);
				}else {
					myCydycPaymentLayoutV2.setVisibility(View.GONE);
				}
				break;
			case 50:
				if(is == 1){
					TextView my_booking_order_text = (TextView) v.findViewById(R.id.my_booking_order_text);
					my_booking_order_text.setText(itemNameString);
					myBookingOrder.setVisibility(View.VISIBLE);
				}else {
					myBookingOrder.setVisibility(View.GONE);
				}
				break;
			case 51:
				if(is == 1){
					TextView my_more_text_v2 = (TextView) v.findViewById(R.id.my_more_text_v2);
					my_more_text_v2.setText(itemNameString);
					myMore.setVisibility(View.VISIBLE);
				}else {
					myMore.setVisibility(View.GONE);
				}
				break;
			case 52:
				if(is == 1){
					// Case 52 labels the auction order row; the local variable reuses the name
					// from case 51 but refers to a different TextView.
					TextView my_more_text_v2 = (TextView) v.findViewById(R.id.my_auction_order_text);
					my_more_text_v2.setText(itemNameString);
					myAuctionLayoutV2.setVisibility(View.VISIBLE);
				}else {
					myAuctionLayoutV2.setVisibility(View.GONE);
				}
				break;
			case 53:
				if(is == 1){
					// From here to case 64 the label views are fields found in initViews, which is
					// why those lookups must come before the config loop.
					myRedPacketText.setText(itemNameString);
					myRedPacketLayout.setVisibility(View.VISIBLE);
				}else {
					myRedPacketLayout.setVisibility(View.GONE);
				}
				break;
			case 54:
				if(is == 1){
					myPointText.setText(itemNameString);
					myPointLayout.setVisibility(View.VISIBLE);
				}else {
					myPointLayout.setVisibility(View.GONE);
				}
				break;
			case 55:
				if(is == 1){
					myWaitEarnestMoneyText.setText(itemNameString);
					myWaitEarnestMoneyLayout.setVisibility(View.VISIBLE);
				}else {
					myWaitEarnestMoneyLayout.setVisibility(View.GONE);
				}
				break;
			case 56:
				if(is == 1){
					myWaitBalanceText.setText(itemNameString);
					myWaitBalanceLayout.setVisibility(View.VISIBLE);
				}else {
					myWaitBalanceLayout.setVisibility(View.GONE);
				}
				break;
			case 57:
				if(is == 1){
					myWaitReceivingText.setText(itemNameString);
					myWaitReceivingLayout.setVisibility(View.VISIBLE);
				}else {
					myWaitReceivingLayout.setVisibility(View.GONE);
				}
				break;
			case 58:
				if(is == 1){
					myWaitEvaluateText.setText(itemNameString);
					myWaitEvaluateLayout.setVisibility(View.VISIBLE);
				}else {
					myWaitEvaluateLayout.setVisibility(View.GONE);
				}
				break;
			case 59:
				if(is == 1){
					myCustomerServiceText.setText(itemNameString);
					myCustomerServiceLayout.setVisibility(View.VISIBLE);
				}else {
					myCustomerServiceLayout.setVisibility(View.GONE);
				}
				break;
			case 60:
				if(is == 1){
					myBookingParkingText.setText(itemNameString);
					myBookingParkingLayout.setVisibility(View.VISIBLE);
				}else {
					myBookingParkingLayout.setVisibility(View.GONE);
				}
				break;
			case 61:
				if(is == 1){
					myDiscountParkingText.setText(itemNameString);
					myDiscountParkingLayout.setVisibility(View.VISIBLE);
				}else {
					myDiscountParkingLayout.setVisibility(View.GONE);
				}
				break;
			case 62:
				if(is == 1){
					myBookingDesignerText.setText(itemNameString);
					myBookingDesignerLayout.setVisibility(View.VISIBLE);
				}else {
					myBookingDesignerLayout.setVisibility(View.GONE);
				}
				break;
			case 63:
				if(is == 1){
					myIMDesignerText.setText(itemNameString);
					myIMDesignerLayout.setVisibility(View.VISIBLE);
				}else {
					myIMDesignerLayout.setVisibility(View.GONE);
				}
				break;
			case 64:
				if(is == 1){
					myCodeInvitationText.setText(itemNameString);
					myCodeInvitation.setVisibility(View.VISIBLE);
				}else {
					myCodeInvitation.setVisibility(View.GONE);
				}
				break;
			case 65:
				if(is == 1){
					// Case 65 controls only the inner row myWushangRel; initViews then hides the
					// outer myWushang block when this row is GONE.
					TextView wushangText = (TextView) v.findViewById(R.id.my_wushang_text);
					wushangText.setText(itemNameString);
					myWushangRel.setVisibility(View.VISIBLE);
				}else {
					myWushangRel.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
	}

	private String url;

	/**
	 * Registers this fragment on the tappable rows. Section containers such as vipRel,
	 * myTicketpackage, myFood, myDesign, myAppointment and my_park are not registered, so taps on
	 * them outside a row do nothing. Registration does not depend on visibility, because a row
	 * that is GONE cannot be tapped anyway.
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

		myMoreSetting.setOnClickListener(this);
		exitLogin.setOnClickListener(this);

		myPointRegisterLayout.setOnClickListener(this);
		myPointQueryLayout.setOnClickListener(this);
		myGiftTicketLayout.setOnClickListener(this);
		mySignGiftLayout.setOnClickListener(this);
		my_park_layout_v2.setOnClickListener(this);
		my_park_payment_layout_v2.setOnClickListener(this);
		
		feedback_layout_v3.setOnClickListener(this);
		my_vipcard_layout_v2.setOnClickListener(this);
		myImgBg.setOnClickListener(this);

		myGameTicketLayout.setOnClickListener(this);
		myCoolTicketLayout.setOnClickListener(this);

		myCydycTakeoutLayoutV2.setOnClickListener(this);
		myCydycMenuLayoutV2.setOnClickListener(this);
		myCydycBookLayoutV2.setOnClickListener(this);
		myCydycQueueLayoutV2.setOnClickListener(this);
		myCydycGroupLayoutV2.setOnClickListener(this);
		myCydycEvaluationLayoutV2.setOnClickListener(this);
		myCydycPaymentLayoutV2.setOnClickListener(this);
		myLotteryTicketLayout.setOnClickListener(this);
		myLsjLayout.setOnClickListener(this);

		myParkBindLayout.setOnClickListener(this);
		myCashLayout.setOnClickListener(this);
		myLuckDrawLayout.setOnClickListener(this);
		improve_info_layout_v3.setOnClickListener(this);
		myConsumePointLayout.setOnClickListener(this);
		myParkPointLayout.setOnClickListener(this);
		myConsumeLogLayout.setOnClickListener(this);
		giftExchangeLayout.setOnClickListener(this);
		myRightLayout.setOnClickListener(this);
		myPasswordLayout.setOnClickListener(this);
		echelonKeepLayout.setOnClickListener(this);
		monthInfoLayout.setOnClickListener(this);
		unionUnitLayout.setOnClickListener(this);
		childrenPassportLayout.setOnClickListener(this);
		myParkFindCarLayout.setOnClickListener(this);
		myBookingOrder.setOnClickListener(this);
		myMore.setOnClickListener(this);
		myAuctionLayoutV2.setOnClickListener(this);
		myFeedback.setOnClickListener(this);
		myService.setOnClickListener(this);
		myRedPacketLayout.setOnClickListener(this);
		myPointLayout.setOnClickListener(this);
		myWaitEarnestMoneyLayout.setOnClickListener(this);
		myWaitBalanceLayout.setOnClickListener(this);
		myWaitReceivingLayout.setOnClickListener(this);
		myWaitEvaluateLayout.setOnClickListener(this);
		myCustomerServiceLayout.setOnClickListener(this);
		myBookingParkingLayout.setOnClickListener(this);
		myDiscountParkingLayout.setOnClickListener(this);
		myBookingDesignerLayout.setOnClickListener(this);
		myIMDesignerLayout.setOnClickListener(this);
		myCodeInvitation.setOnClickListener(this);
		myWushangRel.setOnClickListener(this);
	}

	private RelativeLayout myDesign;

	/**
	 * The settings icon and the avatar are handled before the shared login gate, and the avatar
	 * branch does its own login check. All other ids return early while UserUtil.isLogin is false.
	 * An id not matched by any branch falls through without action.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.my_more_setting) {
			intent = new Intent(mActivity, MoreActivity.class);
			// Started through the host activity with LanguageSettingActivity.LANGUAGE_SETTING as
			// request code, so the result reaches the activity's onActivityResult rather than this
			// fragment's.
			mActivity.startActivityForResult(intent, LanguageSettingActivity.LANGUAGE_SETTING);
		} else if (v.getId() == R.id.my_avatar_layout_v2) {
			if (!UserUtil.isLogin(mActivity)) {
				return;
			}
			intent = new Intent(mActivity, AccountActivity.class);
			// Request code 1000 is also used through the host activity, so the account screen's
			// result goes to the activity as well.
			mActivity.startActivityForResult(intent, 1000);
		} else {
			if (!UserUtil.isLogin(mActivity)) {
				return;
			}
			if (v.getId() == R.id.feedback_layout_v3) {
				intent = new Intent(mActivity, MallQAActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.improve_info_layout_v3) {

				// The behaviour log receives the class name without its "class " prefix: "class
				// com.garravio.brinotra.user.UserFragment" becomes
				// "com.garravio.brinotra.user.UserFragment". The logout branch uses the same form.
				Common.uploadBehavior(mActivity, UserActions.UserActionEnum.MallCardInfoModify,
						getClass().toString().replace("class ", ""));

				// Mid "43" has its own card-info screen. Other malls choose between V2 and V3 with
				// ReleaseConfig.isOldLogin, and only V3 receives the isFromMallVip flag.
				if (Common.getMid(mActivity).equals("43")) {
					intent = new Intent(mActivity, ModifyXyhVipCardInfoActivity.class);
					mActivity.startActivity(intent);
				} else {
					if(ReleaseConfig.isOldLogin(mActivity)) {
						intent = new Intent(mActivity, ModifyVipCardInfoActivityV2.class);
						mActivity.startActivity(intent);
					} else {
						intent = new Intent(mActivity, ModifyVipCardInfoActivityV3.class);
						intent.putExtra("isFromMallVip", true);
						mActivity.startActivity(intent);
					}
				}
			} else if (v.getId() == R.id.echelon_keep_v3) {
				intent = new Intent(mActivity, NewWebViewActivity.class);
				// The web rows here share one shape: APP_LAPP_URL plus a fixed path, opened in
				// NewWebViewActivity with the host's local class name passed as preActivity.
				String url = Constant.APP_LAPP_URL + "custom/qdhx/keepechelon";
				intent.putExtra("url", url);
				intent.putExtra("preActivity", mActivity.getLocalClassName());
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.month_info_layout_v3) {
				intent = new Intent(mActivity, NewWebViewActivity.class);
				String url = Constant.APP_LAPP_URL + "custom/qdhx/monthrights";
				intent.putExtra("url", url);
				intent.putExtra("preActivity", mActivity.getLocalClassName());
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.union_unit_layout_v3) {
				intent = new Intent(mActivity, NewWebViewActivity.class);
				String url = Constant.APP_LAPP_URL + "article/list";
				intent.putExtra("url", url);
				intent.putExtra("preActivity", mActivity.getLocalClassName());
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.children_passport_layout_v3) {
				intent = new Intent(mActivity, NewWebViewActivity.class);
				String url = Constant.APP_LAPP_URL + "custom/qdhx/childpassport";
				intent.putExtra("url", url);
				intent.putExtra("preActivity", mActivity.getLocalClassName());
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_park_find_car_layout_v2) {
				// Delegates to StartActivityUtil, constructed with an empty second argument, whose
				// startPark starts the parking flow.
				StartActivityUtil startUtil = new StartActivityUtil(mActivity, "");
				startUtil.startPark();
			} else if (v.getId() == R.id.my_booking_order) {
				intent = new Intent(mActivity, NewWebViewActivity.class);
				// Unlike the neighbouring web rows, the booking address comes from
				// Constant.getHXbookingOrderUrl instead of a fixed path.
				String url = Constant.getHXbookingOrderUrl(mActivity);
				intent.putExtra("url", url);
				intent.putExtra("preActivity", mActivity.getLocalClassName());
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_groupon_layout_v2) {
				// Pattern shared by most feature rows: a MallConfigDB wait flag sends the user to
				// LookingForwardActivity, and otherwise a ReleaseConfig flag picks the old or the
				// new screen. The config is read again on every tap, so flag changes apply without
				// rebuilding the view.
				if (new MallConfigDB(mActivity).getMallConfig().isGrouponWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					if (ReleaseConfig.isOldGroupon(mActivity)) {
						intent = new Intent(mActivity, MyGrouponTicketsMainActivity.class);
					} else {
						intent = new Intent(mActivity, MyGrouponTicketsMainActivityV2.class);
					}
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_promotion_layout_v2) {
				if(new MallConfigDB(mActivity).getMallConfig().isPromotionWait()){
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					// Two checkMall values get dedicated lists before the old-or-new choice. The
					// new preferential screen receives ct 2 here and ct 1 from the activity row
					// below, so one screen serves both rows.
					if (Common.checkMall(mActivity) == 15) {
						intent = new Intent(mActivity, WfjbhPreferentialListActivity.class);
					} else if (Common.checkMall(mActivity) == 177) {
						intent = new Intent(mActivity, MallVipPreferentialTicketsListActivity.class);
					} else {
						if (ReleaseConfig.isOldPreferential(mActivity)) {
							intent = new Intent(mActivity, MyPreferentialActivityV2.class);
						} else {
							intent = new Intent(mActivity, MyPreferentialActivityV3.class);
							intent.putExtra("ct", 2);
						}
					}
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_activity_layout_v2) {
				if(new MallConfigDB(mActivity).getMallConfig().isActivitiesWait()){
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					if(ReleaseConfig.isOldActivity(mActivity)){
						intent = new Intent(mActivity, MyPreferentialActivityV2.class);
					} else {
						intent = new Intent(mActivity, MyPreferentialActivityV3.class);
						intent.putExtra("ct", 1);
					}
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_card_layout_v2) {
				if (new MallConfigDB(mActivity).getMallConfig().isVipWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					// Apps matched by ShdycUtil by app type open the member card package with type
					// 1; all others open the V3 card list.
					boolean isSHDYCAPP = ShdycUtil.isShdycByAppType(mActivity);
					if(isSHDYCAPP){
						intent = new Intent(mActivity, MemberCardPackageActivity.class);
						intent.putExtra("type",1);
					} else {
						intent = new Intent(mActivity, MyVipCardsActivityV3.class);
					}
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_grouppurchase_layout_v2) {
				// Uses the same groupon wait flag as the groupon ticket row; the group-purchase
				// order row differs only in its destinations.
				if (new MallConfigDB(mActivity).getMallConfig().isGrouponWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					if (ReleaseConfig.isOldGroupon(mActivity)) {
						intent = new Intent(mActivity, MyGrouponMainActivity.class);
					} else {
						intent = new Intent(mActivity, MyGrouponMainActivityV2.class);
					}
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_sale_layout_v2) {
				if (new MallConfigDB(mActivity).getMallConfig().isSaleWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					if(ReleaseConfig.isOldSale(mActivity)){
						intent = new Intent(mActivity, MySaleMainActivity.class);
					} else {
						intent = new Intent(mActivity, MySaleMainActivityV2.class);
					}
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_sale_tickets_layout_v2) {
				// The sale-ticket row shares isSaleWait with the sale order row but has its own
				// old and new screens.
				if (new MallConfigDB(mActivity).getMallConfig().isSaleWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					if (ReleaseConfig.isOldSale(mActivity)) {
						intent = new Intent(mActivity, MySaleMainTicketsActivity.class);
					} else {
						intent = new Intent(mActivity, MySaleTicketsListActivity.class);
					}
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_movie_layout_v2) {
				if(new MallConfigDB(mActivity).getMallConfig().isMovieWait()){
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					if(ReleaseConfig.isOldMovie(mActivity)){
						intent = new Intent(mActivity, MyMovieOrderListActivity.class);
					} else {
						intent = new Intent(mActivity, MyMovieOrderListActivityV2.class);
					}
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_ticket_layout_v2) {
				// The three food rows share isFoodWait and have no old or new variant.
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
				// Mid "103" goes to the placeholder before the parking wait flag is read, and each
				// of the three branches starts its own intent.
				if (Common.getMid(mActivity).equals("103")){
					intent = new Intent(mActivity, LookingForwardActivity.class);
					mActivity.startActivity(intent);
				} else if (new MallConfigDB(mActivity).getMallConfig().isParkingWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
					mActivity.startActivity(intent);
				} else {
					if (ReleaseConfig.isOldPark(mActivity)) {
						intent = new Intent(mActivity, MyParkListActivityV2.class);
					} else {
						intent = new Intent(mActivity, MyParkListActivityV3.class);
					}
					mActivity.startActivity(intent);
				}
			} else if (v.getId() == R.id.my_park_payment_layout_v2) {
				if(new MallConfigDB(mActivity).getMallConfig().isParkingWait()){
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					if(ReleaseConfig.isOldPark(mActivity)){
						intent = new Intent(mActivity, MyParkPaymentListActivity.class);
					} else {
						intent = new Intent(mActivity, MyParkPaymentListActivityV2.class);
					}
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_point_register_layout_v3) {
				// With old QR points the scanner is started through the host activity with
				// CaptureActivity.QR as request code, and isPoints is added only when photograph
				// points are enabled; otherwise QrPointsActivity opens. onActivityResult in this
				// class compares CaptureActivity.QR against the result code.
				if (ReleaseConfig.isOldQrPoints(mActivity)) {
					if (UserUtil.isLogin(mActivity)) {
						intent = new Intent(mActivity, CaptureActivity.class);
						if (ReleaseConfig.isOpenPhotographPoints(mActivity)) {
							intent.putExtra("isPoints", true);
						}
						mActivity.startActivityForResult(intent, CaptureActivity.QR);
					}
				} else {
					intent = new Intent(mActivity, QrPointsActivity.class);
					mActivity.startActivity(intent);
				}
			} else if (v.getId() == R.id.my_gift_ticket_layout_v3) {
				if (new MallConfigDB(mActivity).getMallConfig().isVipWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					intent = new Intent(mActivity, MallVipGiftTicketListActivityV2.class);
				}
				startActivity(intent);
			} else if (v.getId() == R.id.my_game_ticket_layout_v3) {
				// This local Intent hides the field, so the field keeps whatever the previous
				// branch stored in it.
				Intent intent = new Intent(mActivity, NewWebViewActivity.class);
				intent.putExtra("url", Constant.APP_LAPP_URL + "Game/AwardsList");
				startActivity(intent);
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

				String str;
				// checkInType 1 opens the sign-in list page, 2 signs in directly, and any other
				// value does nothing beyond the log line; str only feeds that log.
				int checkInType = new MallConfigDB(mActivity).getMallConfig().getCheckInType();

				if (checkInType == 1) {
					str = getResources().getString(R.string.user_fragment_automatic_sign_in);
				} else if (checkInType == 2) {
					str = getResources().getString(R.string.user_fragment_manual_sign_in);
				} else {
					str = getResources().getString(R.string.user_fragment_no_sign_in_function);
				}

				Common.println(">>>>>>>>>>>>>>>>>> check in type: " + checkInType + " >>> " + str);

				if (checkInType ==1) {
					// 自动签到
					String url = Constant.APP_LAPP_URL + "user/checkinlist";

					// The mall id, the user's UID and the checkMall value fill the three
					// placeholders. Example: mid "12", UID "u1" and checkMall 3 give
					// ".../user/checkinlist?mid=12&m=u1&type=3" after the APP_LAPP_URL prefix.
					url = String.format(url + "?mid=%s&m=%s&type=%s", Common.getMid(mActivity), UserData.getUserUID(mActivity), Common.checkMall(mActivity));
					intent = new Intent(mActivity, NewWebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("preActivity", mActivity.getLocalClassName());
					mActivity.startActivity(intent);
				} else if (checkInType == 2) {
					// 手动签到
					SignUtil.clickSign(mActivity, new StartActivityUtil.SignSuccessLinstener() {
						@Override
						public void onSignSuccess() {
							// After a successful manual sign-in the header counters, including the
							// sign count, are fetched again instead of waiting for the next
							// onResume.
							getTopCount();
						}
					});
				}

			} else if (v.getId() == R.id.my_score_layout || v.getId() == R.id.my_point_query_layout_v3) {
				// The score header and the point-query row share this branch. The checks run in
				// order: mall-info group id 1, then ShxsjUtil, then checkMall 97, then mid "188",
				// then the default list guarded by isVipWait. The first match wins.
				boolean isWFJ = new MallInfoDB(mActivity).getMallInfo().getGroupId() == 1 ? true : false;

				if (isWFJ) {
					intent = new Intent(mActivity, MallVipWfjPointsQureyListActivityV2.class);
					mActivity.startActivity(intent);
				} else {
					if (ShxsjUtil.isShxsjByMid(mActivity)) {
						intent = new Intent(mActivity, MallVipXsjPointsQureyListMainActivity.class);
						mActivity.startActivity(intent);
					} else if (Common.checkMall(mActivity) == 97) {
						intent = new Intent(mActivity, NewWebViewActivity.class);
						String url = Constant.APP_LAPP_URL + "custom/qdhx/pointquery";
						intent.putExtra("url", url);
						intent.putExtra("preActivity", mActivity.getLocalClassName());
						mActivity.startActivity(intent);
					} else if (Common.getMid(mActivity).equals("188")) {
						intent = new Intent(mActivity, MyFruitActivity.class);
						mActivity.startActivity(intent);
					}
					else {
						if (new MallConfigDB(mActivity).getMallConfig().isVipWait()) {
							intent = new Intent(mActivity, LookingForwardActivity.class);
						} else {
							intent = new Intent(mActivity, MallVipPointsQureyListActivityV2.class);
						}
						startActivity(intent);
					}
				}
			} else if (v.getId() == R.id.my_vipcard_layout_v2) {
				if (new MallConfigDB(mActivity).getMallConfig().isVipWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
					startActivity(intent);
				} else {
					// For the checkMall 15 mall the cached card package decides the destination.
					// Example: on the first tap after a restart the field is null but preferences
					// hold data, so the data is restored, a refresh is requested and a toast
					// appears, but no screen opens. The next tap finds the field set and goes
					// through gotoWfjActivity.
					if(Common.checkMall(mActivity) == 15){
						if(wfjCardPkgJson != null){
							gotoWfjActivity();
						} else {
							SharedPreferences sharedPreferences = mActivity.getSharedPreferences(WFJ_CARD_PKG_DATA, Activity.MODE_PRIVATE);
							String data = sharedPreferences.getString("data", null);
							if(data != null && !TextUtils.isEmpty(data)){
								try {
									wfjCardPkgJson = new JSONObject(data);
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									// finally runs whether or not the stored string parses, so the
									// refresh and the toast happen in both cases.
									getWfjVipCards();
									Toast.makeText(mActivity, R.string.user_fragment_v5_get_wfj_data_toast, Toast.LENGTH_SHORT).show();
								}
							}else {
								getWfjVipCards();
								Toast.makeText(mActivity, R.string.user_fragment_v5_get_wfj_data_toast, Toast.LENGTH_SHORT).show();
							}
							Common.println("wfjCardPkgJson --> " + wfjCardPkgJson);
						}
					} else {
						intent = new Intent(mActivity, MallVipCardMainActivity.class);
						startActivity(intent);
					}
				}
			} else if (v.getId() == R.id.exit_login) {
				// UserData.exitLogin runs first; the rest resets visible state. The header
				// switches back to the common info block, the sign label and its dot are reset,
				// and the counters filled by getTopCount and getBottomCount are emptied.
				UserData.exitLogin(mActivity);
				wfjUserInfoLin.setVisibility(View.GONE);
				wfjUserNameText.setVisibility(View.GONE);
				mUnsignImgView.setVisibility(View.GONE);
				mSignTextView.setText(R.string.user_fragment_v5_sign);
				mySignNumber.setText("");
				myMsgNumber.setText("");
				myFollowNumber.setText("");
				myGrouponCountV2.setText("");
				mySaleTicketsCountV2.setText("");
				myGroupPurchaseCountV2.setText("");
				mySaleCountV2.setText("");
				myMovieCountV2.setText("");
				myTicketCountV2.setText("");
				myBookCountV2.setText("");
				myMenuCountV2.setText("");
				myPromotionCountV2.setText("");
				myActivityCountV2.setText("");
				myCardV2.setText("");
				myScoreNumber.setText("");

				myCydycTakeoutCountV2.setText("");
				myCydycMenuCountV2.setText("");
				myCydycBookCountV2.setText("");
				myCydycQueueCountV2.setText("");
				myCydycGroupCountV2.setText("");
				myCydycEvaluationCountV2.setText("");
				myCydycPaymentCountV2.setText("");
				coolTicketCount.setText("");
				myCardV2.setVisibility(View.GONE);
				wfjUserInfoLin.setVisibility(View.GONE);
				wfjUserNameText.setVisibility(View.GONE);
				commonUserInfoLin.setVisibility(View.VISIBLE);
				// Builds the full activity name, for example com.garravio.brinotra.MainActivity
				// when hosted there. The main activity's state and favourites are refreshed only
				// in that host and outside the excluded mall ids and app types, and the contains
				// test is what makes the cast below valid.
				String mActivityName = mActivity.getPackageName() + "." + mActivity.getLocalClassName();
				if (mActivityName.contains("com.garravio.brinotra.MainActivity") && !Common.getMid(mActivity).equals("66") && !ShdycUtil.isShdycByAppType(mActivity) && Common.checkMall(mActivity) != 115 && !DlhlgcUtil.isDlhlgcByMid(mActivity)) {
					MainActivity ma = (MainActivity) mActivity;
					ma.getMyState();
					ma.favoriteFragmentReload();
				}

				// Xtj app types additionally have MainActivity refresh its home content.
				if(XtjUtil.isXtjByAppType(mActivity)){
					((MainActivity) mActivity).refreshHome();
				}
				Common.uploadBehavior(mActivity, UserActions.UserActionEnum.UserLoginOut,
						getClass().toString().replace("class ", ""));

				// The header returns to the default icon and the sign-in prompt; exitLogin hides
				// itself so it cannot be tapped twice.
				my_avatar_v2.setImageResource(R.drawable.bg_my_icon_v3);

				my_name_v2.setText(R.string.user_fragment_v5_sign_in);
				exitLogin.setVisibility(View.GONE);
				// initData sends a request only while a token is stored, so whether anything is
				// fetched here depends on what UserData.exitLogin left behind.
				initData();
				personalScrollView.scrollTo(0, 0);


				// Clears the cached card package in preferences so a new login cannot reuse the
				// previous user's cards. The in-memory wfjCardPkgJson is cleared as well.
				if (Common.checkMall(mActivity) == 15) {
					Common.println("========== set WFJ vip data NULL when logout");
					wfjCardPkgJson = null;
					SharedPreferences.Editor editor = mActivity.getSharedPreferences(WFJ_CARD_PKG_DATA, Activity.MODE_PRIVATE).edit();
					editor.putString("data", null);
					editor.commit();
				}
			} else if (v.getId() == R.id.my_img_bg) {
				AssetManager am = mActivity.getAssets();
				try {
					// The cover picker opens only when the assets folder "img" lists at least one
					// entry and checkMall is not 1. It is started through the fragment, so the
					// COVER result comes back to this class's onActivityResult. A failure to list
					// the assets is only logged.
					if (Arrays.asList(am.list("img")).size() > 0 && Common.checkMall(mActivity) != 1) {
						intent = new Intent(mActivity, UserCoverActivity.class);
						startActivityForResult(intent, UserCoverActivity.COVER);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (v.getId() == R.id.my_cydyc_takeout_layout_v2) {
				// Each restaurant row here opens CydycFoodWebViewActivity with a single boolean
				// extra, a different key per row; the queue row below instead reuses the general
				// queue list.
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
			}else if(v.getId() == R.id.my_cydyc_payment_layout_v2){
				intent = new Intent(mActivity, CydycFoodWebViewActivity.class);
				intent.putExtra("isPayment", true);
				startActivity(intent);
			} else if (v.getId() == R.id.my_lottery_ticket_layout_v3) {
				// The lottery row needs a server-supplied address, so getUrl fetches it before
				// anything opens.
				getUrl();
			} else if (v.getId() == R.id.my_lsj_layout_v2) {
				// Opens the lsj order list with an explicit title resource, unlike most web rows.
				String url = Constant.APP_LAPP_URL + "mmall/order/list";
				intent = new Intent(mActivity, NewWebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", mActivity.getResources().getString(R.string.user_fragment_v5_lsj_order));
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
				// For checkMall 65 the exchange row opens a web page; other malls get the native
				// exchange list.
				if (Common.checkMall(mActivity) == 65) {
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
				// The current mall id is appended as the _mid query parameter of the member-rights
				// page.
				String url = Constant.APP_LAPP_URL + "mallcard/memberright?_mid=" + Common.getMid(mActivity);
				intent = new Intent(mActivity, NewWebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("preActivity", mActivity.getLocalClassName());
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_password_layout_v3) {
				intent = new Intent(mActivity, MallVipPointPasswordActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_cool_ticket_layout_v3) {
				intent = new Intent(mActivity, CoolTicketsListActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_more_v2) {
				intent = new Intent(mActivity, MoreActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_auction_layout_v2) {
				intent = new Intent(mActivity, MyAuctionMainActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_service) {
				// The service page receives the current mall id as its _mid parameter.
				String url = "http://m.mall.example/home/service?_mid=" + Common.getMid(mActivity);
				intent = new Intent(mActivity, NewWebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("preActivity", mActivity.getLocalClassName());
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_feedback) {
				intent = new Intent(mActivity, MallQAActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_red_packet_layout_v2) {
				// These rows lead to the placeholder screen regardless of configuration.
				intent = new Intent(mActivity, LookingForwardActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_point_layout_v2) {
				intent = new Intent(mActivity, LookingForwardActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_wait_earnest_money_layout_v2) {
				intent = new Intent(mActivity, LookingForwardActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_wait_balance_layout_v2) {
				intent = new Intent(mActivity, LookingForwardActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_wait_receiving_layout_v2) {
				intent = new Intent(mActivity, LookingForwardActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_wait_evaluate_layout_v2) {
				intent = new Intent(mActivity, LookingForwardActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_customer_service_layout_v2) {
				intent = new Intent(mActivity, LookingForwardActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_booking_parking_layout_v2) {
				intent = new Intent(mActivity, LookingForwardActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_discount_parking_layout_v2) {
				intent = new Intent(mActivity, LookingForwardActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_booking_designer_layout_v2) {
				intent = new Intent(mActivity, LookingForwardActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_i_m_designer_layout_v2) {
				intent = new Intent(mActivity, LookingForwardActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_code_invitation) {
                // The invitation-code screen opens without extras.
                intent = new Intent(mActivity, GetInvitationCodeActivity.class);
                mActivity.startActivity(intent);
			} else if(v.getId() == R.id.my_wushang_rel){
				Intent intent = new Intent(mActivity, NewWebViewActivity.class);
				// Uses a fixed _mid value in the query instead of Common.getMid, and passes no
				// preActivity extra.
				intent.putExtra("url", Constant.APP_LAPP_URL + "?_mid=158");
				mActivity.startActivity(intent);
			}
		}
	}

	/**
	 * Shows a cancellable loading dialog whose cancel handler dismisses it, then posts an empty
	 * parameter map to LOTTERY_ORDER_LIST. On a result of 1 from CheckCallback it opens the
	 * returned address in NewWebViewActivity with the lottery title. The dialog is dismissed on
	 * both success and network error, and an error shows nothing further.
	 */
	private void getUrl() {
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(mActivity, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.progressDialogDismiss();
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(mActivity).requestPost(Constant.LOTTERY_ORDER_LIST, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialog.progressDialogDismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
					if(m == 1) {
						// getJSONObject throws when "d" is absent, and the catch below only logs
						// it, so nothing opens; optString on "olUrl" does not throw.
						String url = jsonObject.getJSONObject("d").optString("olUrl");
						intent = new Intent(mActivity, NewWebViewActivity.class);
						intent.putExtra("preActivity", mActivity.getLocalClassName());
						intent.putExtra("title", mActivity.getResources().getString(R.string.user_fragment_v5_my_lottery));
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
				dialog.progressDialogDismiss();
			}
		});
	}

	/**
	 * The token check rejects null, the empty string and the literal text "null". On a
	 * CheckCallback result of 1, the common header replaces the alternate one and the nickname
	 * "nn" is saved through UserData and shown. The avatar "a" is then downloaded at 75 by 75 and
	 * rounded. Network errors are ignored, which leaves the previous header in place.
	 */
	public void initData() {
		Common.println("user ----- initData");
		String strToken = UserData.getUserToken(mActivity);
		if (strToken != null && !"".equals(strToken) && !"null".equals(strToken)) {
			String url = Constant.USER_INFO_ALL;
			Map<String, String> map = new HashMap<String, String>();
			WebAPI.getInstance(mActivity).requestPost(url, map, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						jsonObj = new JSONObject(response);
						int m = CheckCallback.checkHttpResult(mActivity, jsonObj);
						if(m == 1) {
							commonUserInfoLin.setVisibility(View.VISIBLE);
							wfjUserInfoLin.setVisibility(View.GONE);
							wfjUserNameText.setVisibility(View.GONE);
							// getString throws when a key is absent, so a response without "nn"
							// skips the name texts and the avatar; only the visibility changes
							// above have been applied by then.
							UserData.setUserName(mActivity, jsonObj.getString("nn"));
							my_name_v2.setText(jsonObj.getString("nn"));
							wfjUserNameText.setText(jsonObj.getString("nn"));
							strAvatar = jsonObj.getString("a");
							// The tag records the avatar address even when it is empty or the text
							// "null"; in that case no download starts and the current image stays.
							my_avatar_v2.setTag(strAvatar);
							if (strAvatar != null && !"".equals(strAvatar) && !"null".equals(strAvatar)) {
								DownImage.getInstance(mActivity).singleDownloadImg(strAvatar, 75, 75, new ImageLoader.ImageListener() {

									@Override
									public void onErrorResponse(VolleyError arg0) {

									}

									@Override
									public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
										// Volley's ImageLoader can call onResponse at once with a
										// null bitmap while the image is still loading and again
										// when it arrives, so the null check skips the empty call.
										if (container.getBitmap() != null) {
											Bitmap b = container.getBitmap();
											b = ImageUtil.getRoundedCornerBitmap(b);
											my_avatar_v2.setImageBitmap(b);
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
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}
	}

	private LinearLayout wfjGrowUpValueProgressLin;
	private LinearLayout wfjGrowUpvalueProgressItem;

	/**
	 * Asks for page 1 with 10 records of check-ins between today's start and end, and reads the
	 * total from "c". Example: c = 2 means the user has signed in today, so the plain sign label
	 * shows and the unsigned dot hides; c = 0 shows the not-signed-today label and the dot.
	 */
	private void getTodaySignStatus() {
		String strToken = UserData.getUserToken(mActivity);
		if (strToken != null && !"".equals(strToken) && !"null".equals(strToken)) {
			String url = Constant.CHECKIN_RECORD_LIST;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("pi", "1");
			params.put("ps", "10");
			params.put("st", Common.getToday(UserFragment.TODAYSTART));
			params.put("et", Common.getToday(UserFragment.TODAYEND));
			WebAPI.getInstance(mActivity).requestPost(url, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						jsonObj = new JSONObject(response);
						System.out.println("sign:" + response);
						int m = CheckCallback.checkHttpResult(mActivity, jsonObj);
						if (m == 1) {
							int c = jsonObj.optInt("c");
							if (c >= 1) {
								mSignTextView.setText(R.string.user_fragment_v5_sign);
								mUnsignImgView.setVisibility(View.GONE);
							} else {
								mSignTextView.setText(R.string.user_fragment_v5_no_sign_in_today);
								mUnsignImgView.setVisibility(View.VISIBLE);
							}
						} else if (m == -1) {
							mSignTextView.setText(R.string.user_fragment_v5_sign);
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

	/**
	 * Public so the manual sign-in callback and the resume path can refresh the header. Unlike
	 * initData, this token check does not reject the literal text "null".
	 */
	public void getTopCount() {
		String userToken = UserData.getUserToken(mActivity);
		if (userToken == null || "".equals(userToken)) {
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_V3_COUNT, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println("response=============:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// optInt turns an absent counter into 0, which is shown as "0", unlike the
					// bottom badges, which are blanked at zero.
					int unc = jsonObject.optInt("unc");
					int fc = jsonObject.optInt("fc");
					int cc = jsonObject.optInt("cc");
					// The points string is rounded to two places through Common.decimalPlace, and
					// the int cast then truncates toward zero. Example: a value that comes back as
					// "123.99" is shown as 123.
					double p = Double.parseDouble(Common.decimalPlace(jsonObject.optString("p"), 2));
					int i = (int) p;
					String g = jsonObject.optString("g");

					myMsgNumber.setText(unc + "");
					myFollowNumber.setText(fc + "");
					mySignNumber.setText(cc + "");
					myScoreNumber.setText(i + "");
					String vip = mActivity.getResources().getString(R.string.user_fragment_v5_vip);
					// The grade gets the localized VIP suffix unless it already contains it.
					// Example: grade "Gold" without the suffix becomes "Gold" followed by the
					// suffix. An empty grade leaves myCardV2 untouched, so it stays hidden after a
					// logout.
					if (g != null && !TextUtils.isEmpty(g)) {
						if (!g.contains(vip)) {
							myCardV2.setText(g + vip);
						} else {
							myCardV2.setText(g);
						}
						myCardV2.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are ignored, so the header keeps its previous numbers.
				if (error.networkResponse != null) {
					
				}
			}
		});

	}

	/**
	 * Fetches all badge counts in one request and writes each to its row. The count keys map as
	 * follows: gcc to groupon tickets, pcc to sale tickets, goc to group purchase, poc to sale
	 * orders, moc to movies, loc to queue, bc to bookings, odc to menu, pc to promotion, ac to
	 * activity, the yts keys to the restaurant rows, adc to game tickets and tc to cool tickets.
	 */
	private void getBottomCount() {
		String userToken = UserData.getUserToken(mActivity);
		if (userToken == null || "".equals(userToken)) {
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_MY_PAGE_ALL_COUNTS, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int gcc = jsonObject.optInt("gcc");
							int tc = jsonObject.optInt("tc");
							int pcc = jsonObject.optInt("pcc");
							int goc = jsonObject.optInt("goc");
							int poc = jsonObject.optInt("poc");
							int moc = jsonObject.optInt("moc");
							int loc = jsonObject.optInt("loc");
							int bc = jsonObject.optInt("bc");
							int odc = jsonObject.optInt("odc");
							int pc = jsonObject.optInt("pc");
							int ac = jsonObject.optInt("ac");
							int ytswm = jsonObject.optInt("ytswm");
							int ytsdc = jsonObject.optInt("ytsdc");
							int ytswz = jsonObject.optInt("ytswz");
							int ytspd = jsonObject.optInt("ytspd");
							int ytstg = jsonObject.optInt("ytstg");
							int ytspj = jsonObject.optInt("ytspj");
							int ytszf = jsonObject.optInt("ytszf");
							int adc = jsonObject.optInt("adc");

							// A count is shown only when positive; zero or an absent key blanks
							// the badge. Example: gcc 3 shows "3", and gcc 0 shows nothing.
							myGrouponCountV2.setText(gcc > 0 ? gcc + "" : "");
							mySaleTicketsCountV2.setText(pcc > 0 ? pcc + "" : "");
							myGroupPurchaseCountV2.setText(goc > 0 ? goc + "" : "");
							mySaleCountV2.setText(poc > 0 ? poc + "" : "");
							myMovieCountV2.setText(moc > 0 ? moc + "" : "");
							myTicketCountV2.setText(loc > 0 ? loc + "" : "");
							myBookCountV2.setText(bc > 0 ? bc + "" : "");
							myMenuCountV2.setText(odc > 0 ? odc + "" : "");
							myPromotionCountV2.setText(pc > 0 ? pc + "" : "");
							myActivityCountV2.setText(ac > 0 ? ac + "" : "");
							myCydycTakeoutCountV2.setText(ytswm > 0 ? ytswm + "" : "");
							myCydycMenuCountV2.setText(ytsdc > 0 ? ytsdc + "" : "");
							myCydycBookCountV2.setText(ytswz > 0 ? ytswz + "" : "");
							myCydycQueueCountV2.setText(ytspd > 0 ? ytspd + "" : "");
							myCydycGroupCountV2.setText(ytstg > 0 ? ytstg + "" : "");
							myCydycEvaluationCountV2.setText(ytspj > 0 ? ytspj + "" : "");
							myCydycPaymentCountV2.setText(ytszf > 0 ? ytszf + "" : "");
							myGameTicketCountV2.setText(adc > 0 ? adc + "" : "");
							coolTicketCount.setText(tc > 0 ? tc + "" : "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only the HTTP status is logged; the badges keep their previous values.
						if (error.networkResponse != null) {
							Common.println("error.networkResponse:" + error.networkResponse.statusCode);
						}
					}
				});
	}

	/**
	 * Sets row visibility from MallConfig flags plus a few fixed mall-id rules. The mid rules for
	 * parking at the top apply even when the config is null, and the flag-based rules below apply
	 * only when a config is present. checkInUrl is stored here from the config.
	 */
	private void getMenuInfo() {
		if (Common.getMid(mActivity).equals("73")) {
			my_park.setVisibility(View.GONE);
		}
		if (Common.getMid(mActivity).equals("72")) {
			my_park_layout_v2.setVisibility(View.GONE);
		}
		MallConfig config = new MallConfigDB(mActivity).getMallConfig();
		if (config != null) {
			boolean isPointCheck = config.getPointCheck();
			config.getPointQuery();
			boolean isEcard = config.getEcard();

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
			// Copied into the field so that it outlives this method.
			String checkinUrl = config.getCheckinUrl();
			checkInUrl = checkinUrl;

			if (isPointCheck) {
				myPointRegisterLayout.setVisibility(View.VISIBLE);
			} else {
				myPointRegisterLayout.setVisibility(View.GONE);
			}
			if(Common.getMid(mActivity).equals("66")) {
				feedback_layout_v3.setVisibility(View.GONE);
			}
			if(Common.getMid(mActivity).equals("140")) {
				exitLogin.setVisibility(View.VISIBLE);
			}
			if (isEcard) {
				if(!Common.getMid(mActivity).equals("53") && Common.checkMall(mActivity) != 89){
					my_card_layout_v2.setVisibility(View.VISIBLE);
				}else{
					my_card_layout_v2.setVisibility(View.GONE);
				}
			} else {
				my_card_layout_v2.setVisibility(View.GONE);
			}
			my_card_layout_v2.setVisibility(View.GONE);
			if (Common.getMid(mActivity).equals("42") || Common.checkMall(mActivity) == 89) {
				mySignGiftLayout.setVisibility(View.VISIBLE);
			} else {
				mySignGiftLayout.setVisibility(View.GONE);
			}

			// checkInType 0 hides the sign header; any other value shows it, matching the branches
			// in onClick.
			if (checkInType != 0) {
				mySignLayout.setVisibility(View.VISIBLE);
			} else {
				mySignLayout.setVisibility(View.GONE);
			}

			if (isAttentionShop) {
				myFollowLayout.setVisibility(View.VISIBLE);
			} else {
				myFollowLayout.setVisibility(View.GONE);
			}

			if (isUserMessage) {
				myMsgLayout.setVisibility(View.VISIBLE);
			} else {
				myMsgLayout.setVisibility(View.GONE);
			}

			if (isMemberPoint) {
				myScoreLayout.setVisibility(View.VISIBLE);
			} else {
				myScoreLayout.setVisibility(View.GONE);
			}

			// Mid "103" hides the groupon ticket row but leaves the group-purchase order row
			// unchanged; the sale block below follows the same rule.
			if (Common.getMid(mActivity).equals("103")) {
				my_groupon_layout_v2.setVisibility(View.GONE);
			} else {
				if (isGroupon) {
					my_groupon_layout_v2.setVisibility(View.VISIBLE);
					my_grouppurchase_layout_v2.setVisibility(View.VISIBLE);
				} else {
					my_groupon_layout_v2.setVisibility(View.GONE);
					my_grouppurchase_layout_v2.setVisibility(View.GONE);
				}
			}

			if (Common.getMid(mActivity).equals("103")) {
				my_sale_tickets_layout_v2.setVisibility(View.GONE);
			} else {
				if (isSale) {
					my_sale_tickets_layout_v2.setVisibility(View.VISIBLE);
					my_sale_layout_v2.setVisibility(View.VISIBLE);
				} else {
					my_sale_tickets_layout_v2.setVisibility(View.GONE);
					my_sale_layout_v2.setVisibility(View.GONE);
				}
			}

			if (isFood) {
				myFood.setVisibility(View.VISIBLE);
			} else {
				myFood.setVisibility(View.GONE);
			}

			// As in initViews, malls matched by CydycUtil hide the food section whatever isFood
			// says.
			if(CydycUtil.isCydycByMid(mActivity)){
				myFood.setVisibility(View.GONE);
			}

			if (isMovie) {
				my_movie_layout_v2.setVisibility(View.VISIBLE);
			} else {
				my_movie_layout_v2.setVisibility(View.GONE);
			}

			if (isPointExchange) {
				myGiftTicketLayout.setVisibility(View.VISIBLE);
			} else {
				myGiftTicketLayout.setVisibility(View.GONE);
			}

			// The order section opens if any of movie, sale or groupon is enabled, and closes only
			// when all three are off.
			if (isMovie || isSale || isGroupon) {
				myOrderLayout.setVisibility(View.VISIBLE);
			} else {
				myOrderLayout.setVisibility(View.GONE);
			}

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
	 * Each resume with a stored token re-runs the four refresh requests, so counts and the sign
	 * state update after returning from any screen. Without a token nothing is fetched, and the
	 * texts cleared at logout stay empty.
	 */
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("tester2015- fragment onResume..............");
        String userToken = UserData.getUserToken(getActivity());
        if(!TextUtils.isEmpty(userToken)) {
            initData();
            getTodaySignStatus();
			getTopCount();
			getBottomCount();
        }
	}

	/**
	 * The branches test resultCode, not requestCode. A follow-reset result takes no action here,
	 * so the follow count catches up through getTopCount on resume.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == MyFollowActivity.RESET_FOLLOW_NUMBER) {
			
		} else if (resultCode == CaptureActivity.QR) {
			// The scanned text travels in the "str" extra and is handed to MultiQRUtil.checkQR
			// with the other two arguments null.
			String str = data.getStringExtra("str");
			MultiQRUtil mqu = new MultiQRUtil(mActivity);
			mqu.checkQR(str, null, null);
		} else if (resultCode == UserCoverActivity.COVER) {
			// The new cover is read back from CoverDate rather than from the returned intent; a
			// null or empty path keeps the current image.
			coverImgUrl = CoverDate.getCoverImgUrl(mActivity);
			if (coverImgUrl != null && !coverImgUrl.equals("")) {
				myImgBg.setImageBitmap(ImageUtil.readBitmap(mActivity, coverImgUrl));
			}
		}
	}

	private LinearLayout cydycFeedbackService;

	/**
	 * On a CheckCallback result of 1, shows the progress block, writes the grade from d.mc.g and
	 * sizes the filled bar in proportion to the current growth value against the value needed. The
	 * value is then shown after a localized prefix. Network errors change nothing.
	 */
	private void getMyVipCard() {
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_MALLVIPCARD, new HashMap<String,String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Common.println("UserFragmentV5 getMyVipCard == " + response);
					JSONObject jsonObject = new JSONObject(response);

					int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
					if (m == 1) {
						wfjGrowUpValueProgressLin.setVisibility(View.VISIBLE);
						wfjCurGrowUpValueText.setVisibility(View.VISIBLE);
						jsonObject = jsonObject.optJSONObject("d").optJSONObject("mc");
						wfjCardTypeText.setText(jsonObject.optString("g"));

						double gp = jsonObject.optDouble("gp");			// 当前成长
						double ng = jsonObject.optDouble("ng");//升级需要的经验值

						// The bar width is gp / ng times the container width. Example: gp 300, ng
						// 1000 and a 600-pixel container give 180 pixels. getWidth returns 0
						// before the container is laid out, which gives a bar of width 0.
						int width = (int) (gp/ng*wfjGrowUpValueProgressLin.getWidth());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
						wfjGrowUpvalueProgressItem.setLayoutParams(params);

						String cv = jsonObject.optString("gp");
						// The value is placed inside a font tag, so Html.fromHtml renders it in
						// that colour after the localized prefix.
						String text = mActivity.getResources().getString(R.string.user_fragment_v5_grow_up_value) + "<font color=\"#DF380F\">" + cv + "</font>";
						wfjCurGrowUpValueText.setText(Html.fromHtml(text));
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
	 * Posts the stored phone number as "b" and keeps the whole response, not only its card list,
	 * in memory and in preferences. It is called from onCreateView for the checkMall 15 mall, from
	 * onClick when no package is available, and from gotoWfjActivity when the list is empty.
	 */
	private void getWfjVipCards(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("b", UserData.getUserPhone(mActivity));
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_VIP_CARD, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				Common.println("================== UserFragmentV5 getWfjVipCards: " + response);
				try {
					// The field and preferences change only after parsing succeeds, so a malformed
					// response leaves the previous in-memory and stored values untouched.
					wfjCardPkgJson = new JSONObject(response);
					SharedPreferences.Editor editor = mActivity.getSharedPreferences(WFJ_CARD_PKG_DATA, Activity.MODE_PRIVATE).edit();
					editor.putString("data", wfjCardPkgJson.toString());
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(error != null) Common.println("error: " + error.getMessage());
			}
		});
	}



	/**
	 * Caller must have checked wfjCardPkgJson for null. With more than one card in "d", the list
	 * screen receives the whole package as jsonStr. With exactly one card, MallVipCardMainActivity
	 * receives that card's data. An absent or empty list shows a failure toast and requests the
	 * package again, so a later tap can use fresh data.
	 */
	private void gotoWfjActivity() {
		if(wfjCardPkgJson.optJSONArray("d") != null && wfjCardPkgJson.optJSONArray("d").length() != 0){
			Common.println("card num: " + wfjCardPkgJson.optJSONArray("d").length());
			if (wfjCardPkgJson.optJSONArray("d").length() > 1) {
				Common.println("card num > 1  --> " + wfjCardPkgJson.optJSONArray("d").length());
				intent = new Intent(mActivity, WfjbhMyVipCardsListActivity.class);
				intent.putExtra("jsonStr", wfjCardPkgJson.toString());
			} else {
				Common.println("card num = 1  --> " + wfjCardPkgJson.optJSONArray("d").length());
				intent = new Intent(mActivity, MallVipCardMainActivity.class);
				// The mall id string is parsed to an int because the card screen takes "mid" as a
				// number.
				int mid = Integer.parseInt(Common.getMid(mActivity));
				String cn = wfjCardPkgJson.optJSONArray("d").optJSONObject(0).optString("cn");
				String imgUrl = wfjCardPkgJson.optJSONArray("d").optJSONObject(0).optString("bgi");
				String wfj = wfjCardPkgJson.optJSONArray("d").optJSONObject(0).optString("s");
				String mkt = wfjCardPkgJson.optJSONArray("d").optJSONObject(0).optString("mkt");

				int wfjs = -1;

				// The "s" flag maps "Y" to 1, "N" to 2 and any other value to -1. cn, imgUrl and
				// mkt are attached only when the flag is 1 or 2, while mid and wfjs are always
				// sent.
				if(wfj.equals("Y")){
					wfjs = 1;
				}else if(wfj.equals("N")){
					wfjs = 2;
				}else {
					wfjs = -1;
				}

				intent.putExtra("mid", mid);
				intent.putExtra("wfjs", wfjs);
				if(wfjs != -1){
					intent.putExtra("cn",cn);
					intent.putExtra("imgUrl", imgUrl);
					intent.putExtra("mkt", mkt);
				}
			}
			startActivity(intent);
		}else {
			// No screen opens on this tap; the refetch only updates the cached package for the
			// next one.
			Toast.makeText(mActivity, R.string.user_fragment_v5_get_wfj_data_failed, Toast.LENGTH_SHORT).show();
			getWfjVipCards();
		}
	}

}
