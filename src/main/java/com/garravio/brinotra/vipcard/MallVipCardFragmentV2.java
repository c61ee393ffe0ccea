/*
 * Shows a mall membership card screen. It sizes the card, picks which feature entries to show from
 * a per-mall asset config, and loads the member's card, points, medals, upgrade state and a
 * manager phone number from the server. Taps are routed to the feature screens. onActivityCreated
 * fixes the setup order: style values from the constructor JSON, then view lookup and config, then
 * click wiring, then the card request. The card responses set shared state such as hasCard,
 * cardNumber, cardMessage, obc and cid, which onClick, bindCard and openCard read later. The bind,
 * unbind, change and supply flows all finish by calling getMyVipCard again to redraw the card.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.comment.CommentFallActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.language.LanguageControl;
import com.garravio.brinotra.message.MessageActivity;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.qr.QrPointsActivity;
import com.garravio.brinotra.shop.ShopListActivityV2;
import com.garravio.brinotra.user.UserActivity;
import com.garravio.brinotra.user.VipCardSetting;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.tickets.MallVipCarPointQueryActivity;
import com.garravio.brinotra.user.tickets.MallVipConsumePointQueryActivity;
import com.garravio.brinotra.user.tickets.PointRewardTicketListActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.vipcard.shxsj.MallVipXsjGrowUpValueActivity;
import com.garravio.brinotra.vipcard.shxsj.MallVipXsjPointsQureyListMainActivity;
import com.garravio.brinotra.vipcard.wfj.WfjbhPointsQureyActivity;
import com.garravio.brinotra.vipcard.xyh.ModifyXyhVipCardInfoActivity;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.areaPicker.FileUtil;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.scrollview.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.scrollview.PullToRefreshScrollView;
import com.garravio.brinotra.wxc.FruitExchangeActivity;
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
 * 商场会员卡V2
 * Mall Vip Card V2
 */
@SuppressLint({"ValidFragment", "ResourceAsColor"})
public class MallVipCardFragmentV2 extends Fragment implements View.OnClickListener, View.OnTouchListener {

	// Set in onCreateView from getActivity and used as the Context for every request, database,
	// toast and intent, including inside asynchronous response callbacks.
	private Activity mActivity;
	private View view;
	private TextView txtCardNo;
	private TextView textService;
	private TextView textPointPaymentPassword;
	private LinearLayout cardLin;
	private LinearLayout shopCollectionLin;
	private LinearLayout customerServicePhoneLin;
	private RichTextView wfjVipGrowUpRichText;
	private Header header;
	private View vCardBg;
	private TextView txtNoCard;
	private TextView txtCheckIn;
	private TextView txtPointLog;
	private TextView txtRefresh;
	private RewriteTextView vipUpdate;
	private TextView mallVipcardNotice;
	private TextView txtExchangeGift;
	private TextView txtPreferentialTickets;
	private TextView txtPointGift;
	private TextView txtInfo;
	private TextView textScore;
	private View txtApply;
	private ImageView qrImg;
	// Decides whether the header's back control is visible and whether the header's left click
	// listener is registered in setOnClickListener. An instance built with the no-argument
	// constructor keeps the default true.
	private boolean isShowBack = true;
	private RelativeLayout consumePointlogRel;
	private RelativeLayout parkPointlogRel;
	private RelativeLayout pointlogRel;
	private RelativeLayout pointRewardTicketRel;
	private RelativeLayout vipGrowUpValueRel;
	private RelativeLayout updateVipInfoRel;
	private LinearLayout consumeQueryLin;
	private LinearLayout checkinLin;
	private LinearLayout pointGiftLin;
	private LinearLayout vipPreferentialLin;
	private LinearLayout giftexchangeLin;
	private LinearLayout infoLin;
	private LinearLayout bigManager;
	private LinearLayout fruit;
	private LinearLayout myLin;
	private LinearLayout pictureShowLin;
	private LinearLayout vipuserMsgLin;
	private LinearLayout refereeLin;
	private LinearLayout changeLin;
	private LinearLayout serviceLin;
	private LinearLayout keyServiceLin;
	private LinearLayout pointPaymentPasswordLin;
	//活跃用户成长值
	private LinearLayout wfjVipGrowUpValueLin;
	private LinearLayout wfjVipGrowUpProgressLin;
	private LinearLayout wfjVipGrowUpProgressItem;
	private LinearLayout parkPreferentialLayout;
	private ImageLoader mImageLoader;
	private LoadingView mLoadingView;
	// Card description handed in through the constructor. Only getMallStyle reads it, and it stays
	// null when the no-argument constructor is used.
	private JSONObject cardJson;


	// Becomes true only after a card response carries a non-empty "mc" object, and false after an
	// empty one or a successful unbind. Most feature taps in onClick check it and show a toast
	// instead of opening a screen.
	private boolean hasCard = false;
	Double scores = 0.0;

	private LoadingDialog dialog;

	// Holds the "mcn" text from the card response. When it is non-empty, openCard and bindCard
	// show it in a confirm dialog before opening the register or bind screen; when it is empty
	// they open the screen directly.
	private String cardMessage = "";
	// Growth value ("gp") and level growth value ("ng") from the last card response, passed on to
	// setVipGrowUpProgress.
	private double gp = 0;
	private double ng = 0;

	// Group id read from MallInfoDB in onActivityCreated, and 0 when no mall info is stored. A
	// value of 1 selects a different points screen in onClick and a different refresh URL in
	// refreshVIPCard.
	private int gridId;
	// -1 means no mall id was given. The card and unbind requests pass it to WebAPI as is, while
	// refreshVIPCard adds it as a "mid" parameter only when it is not -1.
	private int mid = -1;

	// Seeded from the constructor JSON "cn" key. A card response overwrites it, except when
	// checkMall returns 15, where the seeded value is kept.
	private String cardNumber = "";
	private String cardImgUrl = "";
	// Mobile number from getCallManager. It stays null until that response arrives, and the
	// manager entry is only made visible once it is non-empty.
	private String phoneManager;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private ScrollView mScrollView;

	private TextView showCardQR;

	private LoadingDialog userInfoDialog;
	private LoadingDialog bindDialog;

	// Request code used when this fragment starts the bind screens. onActivityResult also compares
	// it against the resultCode, so a bind screen that finishes with resultCode 600 makes the card
	// reload.
	public static final int CARD_BIND = 600;
	private LinearLayout txtBind;
	private TextView txtUnBind;
	private TextView txtChange;
	private TextView medalText;
	private LinearLayout medalScrollLayout;
	private HorizontalScrollView medalScroll;
	private ImageView leftArrow;
	private ImageView rightArrow;
    private LinearLayout medalLayout;
	
	// Needed because the framework recreates fragments through the no-argument constructor. Such
	// an instance has mid -1, a null cardJson and isShowBack true.
	public MallVipCardFragmentV2() {}

	// Stores the values that getMallStyle and the requests read later. Nothing here touches views,
	// because they do not exist until onCreateView.
	public MallVipCardFragmentV2(boolean isShowBack, int mid, JSONObject json) {
		this.isShowBack = isShowBack;
		this.mid = mid;
		this.cardJson = json;
		Common.println("打开商场会员页面: " + cardJson);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity is captured before inflation so that getCallManager, fired right after, has
		// a Context. Its response handler writes to bigManager, which setupViews assigns.
		mActivity = getActivity();
		view = inflater.inflate(R.layout.mall_vipcard_v2, container, false);
		getCallManager();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Each call to the database builds a new MallInfoDB. When no mall info is stored, gridId
        // keeps its default of 0, which takes the non-group paths in onClick and refreshVIPCard.
        if(new MallInfoDB(mActivity).getMallInfo()!=null){
    		gridId = new MallInfoDB(mActivity).getMallInfo().getGroupId();
        }
		// Order matters here. getMallStyle must run before setupViews, which reads wfjs for the
		// header colors. setupViews must run before setOnClickListener and getMyVipCard, because
		// both dereference the views and the loading view it assigns.
		getMallStyle();
		setupViews();
		getCallManager();
		setOnClickListener();
		getMyVipCard();
	}

	// Stays -1 only when no constructor JSON was given. optInt returns 0 for a missing "wfjs" key,
	// so a JSON without it gives 0, and the refresh paths then treat the card as the "bind new
	// card" style rather than "edit".
	private int wfjs = -1;
	private String mkt = "";
	private int m = 0;
	// Set by getUpgrade. When upgrading is not allowed, updateMsg keeps the server's reason, and
	// onClick shows it instead of the default toast.
	boolean isCanUpdate = false;
	private String updateMsg = "";
	
	// Copies the style, image URL, card number and "mkt" value from the constructor JSON into
	// fields. When cardJson is null, every field keeps its default.
	private void getMallStyle() {
		if (cardJson != null) {
			wfjs = cardJson.optInt("wfjs");
			cardImgUrl = cardJson.optString("imgUrl");
			cardNumber = cardJson.optString("cn");
			mkt = cardJson.optString("mkt"); //打开不同类型会员卡页面参数
		}
	}
	
	// Requests the image scaled to the card view's current pixel size. Before the view has been
	// laid out, getWidth and getHeight both return 0.
	public void downCardBGImage(String uri) {
		Common.println("=================== 下载卡样：" + uri);
		int widthpx = vCardBg.getWidth(); //单位px
		int heightpx = vCardBg.getHeight(); //单位px
		DownImage.getInstance(mActivity).singleDownloadImg(uri, widthpx, heightpx, new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Common.println("error: " + arg0.getMessage());
			}
			@Override
			public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
				// Volley's listener can be called with no bitmap while the load is still pending,
				// so the background is only replaced once a real bitmap arrives.
				if (arg0.getBitmap() != null)
				{
					BitmapDrawable drawable = new BitmapDrawable(arg0.getBitmap());
					vCardBg.setBackgroundDrawable(drawable);
				}
			}
		});
	}

	@SuppressLint("ResourceAsColor")
    private void setupViews() {
		try {
			// If this lookup or cast throws, a detached empty LinearLayout stands in, so that
			// controlVipItem case 29 and setOnClickListener can still call methods on it.
			parkPreferentialLayout = (LinearLayout) view.findViewById(R.id.park_preferential);
		} catch (Exception e) {
			e.printStackTrace();
			parkPreferentialLayout = new LinearLayout(mActivity);
		}
		consumePointlogRel = (RelativeLayout) view.findViewById(R.id.consume_pointlog_rel);
		parkPointlogRel = (RelativeLayout) view.findViewById(R.id.park_pointlog_rel);
		consumeQueryLin = (LinearLayout) view.findViewById(R.id.consume_query_lin);
		checkinLin = (LinearLayout) view.findViewById(R.id.checkin_lin);
		txtCheckIn = (TextView) view.findViewById(R.id.checkin);
		pointlogRel = (RelativeLayout) view.findViewById(R.id.pointlog_rel);
		txtPointLog = (TextView) view.findViewById(R.id.pointlog);
		pointRewardTicketRel = (RelativeLayout) view.findViewById(R.id.vip_point_reward_ticket_rel); //积分兑换券列表
		vipGrowUpValueRel = (RelativeLayout) view.findViewById(R.id.vip_grow_up_value_rel); //成长值
		updateVipInfoRel = (RelativeLayout) view.findViewById(R.id.update_vip_info_rel); //会员卡更新详情
		txtPointGift = (TextView) view.findViewById(R.id.point_gift);
		pointGiftLin = (LinearLayout) view.findViewById(R.id.point_gift_lin);
		txtPreferentialTickets = (TextView) view.findViewById(R.id.vip_preferential);
		vipPreferentialLin = (LinearLayout) view.findViewById(R.id.vip_preferential_lin);
		txtExchangeGift = (TextView) view.findViewById(R.id.giftexchange);
		giftexchangeLin = (LinearLayout) view.findViewById(R.id.giftexchange_lin);
		shopCollectionLin = (LinearLayout) view.findViewById(R.id.shop_collection_lin);
		customerServicePhoneLin = (LinearLayout) view.findViewById(R.id.customer_service_phone_lin);
		txtInfo = (TextView) view.findViewById(R.id.info);
		infoLin = (LinearLayout) view.findViewById(R.id.info_lin);
		myLin = (LinearLayout) view.findViewById(R.id.my_lin);
		pictureShowLin = (LinearLayout) view.findViewById(R.id.picture_show_lin);
		vipuserMsgLin = (LinearLayout) view.findViewById(R.id.vipuser_msg_lin);
		refereeLin = (LinearLayout) view.findViewById(R.id.vip_card_referee_lin);
		changeLin = (LinearLayout) view.findViewById(R.id.change_lin);
		serviceLin = (LinearLayout) view.findViewById(R.id.service_lin);
		textService = (TextView) view.findViewById(R.id.service);
		keyServiceLin = (LinearLayout) view.findViewById(R.id.key_service_lin);
		textKeyService = (TextView) view.findViewById(R.id.key_service);
		pointPaymentPasswordLin = (LinearLayout) view.findViewById(R.id.point_payment_password_lin);
		textPointPaymentPassword = (TextView) view.findViewById(R.id.point_payment_password);
		txtRefresh = (TextView) view.findViewById(R.id.refresh);
		vipUpdate = (RewriteTextView) view.findViewById(R.id.vip_update);
		qrImg = (ImageView) view.findViewById(R.id.qr_img);
		mallVipcardNotice = (TextView) view.findViewById(R.id.mall_vipcard_notice);
        bigManager = (LinearLayout) view.findViewById(R.id.big_manager);
        fruit = (LinearLayout) view.findViewById(R.id.exchange_xfruit);
        // The fruit exchange entry is shown only when the current mid is the string "188".
        // Otherwise it keeps the visibility set in the layout.
        if(Common.getMid(mActivity).equals("188")){
        	fruit.setVisibility(View.VISIBLE);
        }
		wfjVipGrowUpValueLin = (LinearLayout) view.findViewById(R.id.wfj_vip_growup_value_lin);
		wfjVipGrowUpProgressLin = (LinearLayout) view.findViewById(R.id.wfj_vip_growup_value_progress_lin);
		wfjVipGrowUpProgressItem = (LinearLayout) view.findViewById(R.id.wfj_vip_growup_value_progress_item);
		wfjVipGrowUpRichText = (RichTextView) view.findViewById(R.id.wfj_vip_growup_value_rich_textview);
		// Reads an asset holding an array of entries, each with a "mid" and an item list "d". The
		// first entry whose mid matches the current mall wins.
		String vipConfigString = FileUtil.readAssets(mActivity, "VipcardConfig.json");
		JSONArray vipConfigJsonArray;
		JSONArray vipConfig = null;
		try {
			vipConfigJsonArray = new JSONArray(vipConfigString);
			for (int i = 0; i < vipConfigJsonArray.length(); i++)
			{
				if (vipConfigJsonArray.optJSONObject(i).optString("mid").equals(Common.getMid(mActivity)))
				{
					vipConfig = vipConfigJsonArray.optJSONObject(i).optJSONArray("d");
					break;
				}
			}
			// Falls back to the entry for the app's R.string.mid when there is no match for the
			// current mall, or when its list is empty. If the asset does not parse, the
			// JSONException is caught, vipConfig stays null and no item is configured.
			if (vipConfig == null || vipConfig.length() == 0)
			{
				for (int j = 0; j < vipConfigJsonArray.length(); j++)
				{
					if (vipConfigJsonArray.optJSONObject(j).optString("mid").equals(mActivity.getResources().getString(R.string.mid)))
					{
						vipConfig = vipConfigJsonArray.optJSONObject(j).optJSONArray("d");
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Each config item carries "item_num", a localized name and an "is" flag. Items are
		// applied in file order, so if an item number appears twice, the later entry decides that
		// entry's visibility and text.
		if (vipConfig != null)
		{
			for (int t = 0; t < vipConfig.length(); t++)
			{
				int item = vipConfig.optJSONObject(t).optInt("item_num");

                // Picks "item_name" or "item_name_en" from the item according to the current
                // language setting.
                LanguageControl lControl = new LanguageControl(mActivity);
                String itemName = lControl.getStringInJSON(vipConfig.optJSONObject(t),
                        "item_name", "item_name_en");

				int is = vipConfig.optJSONObject(t).optInt("is");
				controlVipItem(item, itemName, is);
			}
		}

		header = (Header) view.findViewById(R.id.header);
		header.setHeaderText(mActivity.getResources().getString(R.string.vipcard_header_text));
		header.setLeftVisibility(isShowBack ? View.VISIBLE : View.INVISIBLE);
		// Styles 1 and 2 get the "bind new card" right text in red and a red back arrow. Every
		// other wfjs value keeps the header's default look until a card response restyles it.
		if (wfjs == 1 || wfjs == 2) {
			header.setRightText(getResources().getString(R.string.mall_vipcard_fragment_v2_binding_new_card));
			header.setRightTextColor(R.color.red_text);
			header.setLeftDrawable(getResources().getDrawable(R.drawable.ic_left_red));
		}
		txtCardNo = (TextView) view.findViewById(R.id.mall_vipcard_id);
		txtNoCard = (TextView) view.findViewById(R.id.mall_vipcard_nocard);
		cardLin = (LinearLayout) view.findViewById(R.id.card_lin);
		textScore = (TextView) view.findViewById(R.id.score);
		medalText = (TextView) view.findViewById(R.id.medal_text);
		txtApply = (View) view.findViewById(R.id.apply);
		txtBind = (LinearLayout) view.findViewById(R.id.bind);
		txtUnBind = (TextView) view.findViewById(R.id.unbind);
		txtChange = (TextView) view.findViewById(R.id.change);
		showCardQR = (TextView) view.findViewById(R.id.mall_show_card_qr);
		newCardLin = (LinearLayout) view.findViewById(R.id.new_card_lin);
        medalLayout = (LinearLayout) view.findViewById(R.id.medal_layout);
		medalScrollLayout = (LinearLayout) view.findViewById(R.id.medal_scroll_layout);
		medalScroll = (HorizontalScrollView) view.findViewById(R.id.medal_scroll);
		leftArrow = (ImageView) view.findViewById(R.id.left_arrow);
		rightArrow = (ImageView) view.findViewById(R.id.right_arrow);
		mImageLoader = DownImage.getInstance(mActivity).getImageLoader();

		pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		// A pull gesture clears isShowRefreshDialog before calling refresh, so that the response
		// closes the pull indicator instead of a progress dialog.
		mScrollView = pullToRefreshScrollView.getRefreshableView();
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				isShowRefreshDialog = false;
				refresh();
			}
		});
		vCardBg = (View) view.findViewById(R.id.vipcard_con);
		// The card keeps a fixed aspect ratio inside 12 px margins. For example, a screen 1080 px
		// wide gives w = 1056 and h = (int)(1056 × 0.656) = 692.
		int w = Common.getWidth(mActivity)-24;
		int h = (int) (w*0.656);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vCardBg.getLayoutParams();
		lp.width = w;
		lp.height = h;
		lp.setMargins(12,12,12,12);
		// The medal request is fired from here, once the medal views above have been assigned,
		// because its response fills medalScrollLayout.
		vCardBg.setLayoutParams(lp);
		//勋章数据
		getMedalData();

		// The fail-click listener retries getMyVipCard, the same request that onActivityCreated
		// starts.
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getMyVipCard();
			}
		});
	}

	// Applies one config entry. When "is" is 1, the entry's label takes the configured name and
	// the entry is shown; any other value hides it.
	private void controlVipItem(int item, String itemName, int is) {
		Common.println("controlVipItem ============== item: " + item + ", itemName: " + itemName + ", is: " + is);
		// Item numbers with no case, such as 22 or anything above 29, fall through the switch and
		// change nothing.
		switch (item) {
			case 1: //消费积分
				if (is == 1){
					TextView consume_pointlog = (TextView) view.findViewById(R.id.consume_pointlog);
					consume_pointlog.setText(itemName);
					consumePointlogRel.setVisibility(View.VISIBLE);
				} else {
					consumePointlogRel.setVisibility(View.GONE);
				}
				break;

			case 2: //停车积分
				if (is == 1){
					TextView park_pointlog = (TextView) view.findViewById(R.id.park_pointlog);
					park_pointlog.setText(itemName);
					parkPointlogRel.setVisibility(View.VISIBLE);
				} else {
					parkPointlogRel.setVisibility(View.GONE);
				}
				break;

			case 3: //消费查询
				if (is == 1){
					TextView consume_query = (TextView) view.findViewById(R.id.consume_query);
					consume_query.setText(itemName);
					consumeQueryLin.setVisibility(View.VISIBLE);
				} else {
					consumeQueryLin.setVisibility(View.GONE);
				}
				break;

			case 4: //签到
				if (is == 1){
					TextView checkin = (TextView) view.findViewById(R.id.checkin);
					checkin.setText(itemName);
					checkinLin.setVisibility(View.VISIBLE);
				} else {
					checkinLin.setVisibility(View.GONE);
				}
				break;

			case 5: //积分
				if (is == 1){
					TextView pointlog = (TextView) view.findViewById(R.id.pointlog);
					pointlog.setText(itemName);
					// Turning on the points entry also fires a points request, so the score text
					// gets filled even before onResume runs.
					getSumPoints();
					pointlogRel.setVisibility(View.VISIBLE);
				} else {
					pointlogRel.setVisibility(View.GONE);
				}
				break;

			case 6: //积分兑换券
				if (is == 1) {
					TextView vip_point_reward_ticket_text = (TextView) view.findViewById(R.id.vip_point_reward_ticket_text);
					vip_point_reward_ticket_text.setText(itemName);
					pointRewardTicketRel.setVisibility(View.VISIBLE);
				} else {
					pointRewardTicketRel.setVisibility(View.GONE);
				}
				break;

			case 7: //成长值
				if (is == 1) {
					TextView vip_grow_up_value_text = (TextView) view.findViewById(R.id.vip_grow_up_value_text);
					vip_grow_up_value_text.setText(itemName);
					vipGrowUpValueRel.setVisibility(View.VISIBLE);
				} else {
					vipGrowUpValueRel.setVisibility(View.GONE);
				}
				break;

			case 8: //更多会员信息
				if (is == 1) {
					TextView update_vip_info = (TextView) view.findViewById(R.id.update_vip_info);
					update_vip_info.setText(itemName);
					updateVipInfoRel.setVisibility(View.VISIBLE);
				} else {
					updateVipInfoRel.setVisibility(View.GONE);
				}
				break;

			case 9: //积分兑礼
				if (is == 1){
					TextView point_gift = (TextView) view.findViewById(R.id.point_gift);
					point_gift.setText(itemName);
					pointGiftLin.setVisibility(View.VISIBLE);
				} else {
					pointGiftLin.setVisibility(View.GONE);
				}
				break;

			case 10: //会员优惠券
				if (is == 1){
					TextView vip_preferential = (TextView) view.findViewById(R.id.vip_preferential);
					vip_preferential.setText(itemName);
					vipPreferentialLin.setVisibility(View.VISIBLE);
				} else {
					vipPreferentialLin.setVisibility(View.GONE);
				}
				break;

			case 11: //积分兑换
				if (is == 1){
					TextView giftexchange = (TextView) view.findViewById(R.id.giftexchange);
					giftexchange.setText(itemName);
					giftexchangeLin.setVisibility(View.VISIBLE);
				} else {
					giftexchangeLin.setVisibility(View.GONE);
				}
				break;

			case 12: //会员专享
				if (is == 1) {
					TextView info = (TextView) view.findViewById(R.id.info);
					info.setText(itemName);
					infoLin.setVisibility(View.VISIBLE);
				} else {
					infoLin.setVisibility(View.GONE);
				}
				break;

			case 13: //我的
				if (is == 1){
					TextView my = (TextView) view.findViewById(R.id.my);
					my.setText(itemName);
					myLin.setVisibility(View.VISIBLE);
				} else {
					myLin.setVisibility(View.GONE);
				}
				break;

			case 14: //图片秀
				if (is == 1){
					TextView picture_show = (TextView) view.findViewById(R.id.picture_show);
					picture_show.setText(itemName);
					pictureShowLin.setVisibility(View.VISIBLE);
				} else {
					pictureShowLin.setVisibility(View.GONE);
				}
				break;

			case 15: //会员信息
				if (is == 1){
					TextView vipuser_msg = (TextView) view.findViewById(R.id.vipuser_msg);
					vipuser_msg.setText(itemName);
					vipuserMsgLin.setVisibility(View.VISIBLE);
				} else {
					vipuserMsgLin.setVisibility(View.GONE);
				}
				break;

			case 16: //我的推荐
				if (is == 1){
					TextView vip_card_referee_text = (TextView) view.findViewById(R.id.vip_card_referee_text);
					vip_card_referee_text.setText(itemName);
					refereeLin.setVisibility(View.VISIBLE);
				} else {
					refereeLin.setVisibility(View.GONE);
				}
				break;

			case 17: //更多切换
				if (is == 1){
					TextView change = (TextView) view.findViewById(R.id.change);
					change.setText(itemName);
					changeLin.setVisibility(View.VISIBLE);
				} else {
					changeLin.setVisibility(View.GONE);
				}
				break;

			case 18: //服务
				if (is == 1){
					TextView service = (TextView) view.findViewById(R.id.service);
					service.setText(itemName);
					serviceLin.setVisibility(View.VISIBLE);
				} else {
					serviceLin.setVisibility(View.GONE);
				}
				break;

			case 19: //一键服务
				if (is == 1){
					TextView key_service = (TextView) view.findViewById(R.id.key_service);
					key_service.setText(itemName);
					keyServiceLin.setVisibility(View.VISIBLE);
				} else {
					keyServiceLin.setVisibility(View.GONE);
				}
				break;

			case 20: //积分支付密码
				if (is == 1){
					TextView point_payment_password = (TextView) view.findViewById(R.id.point_payment_password);
					point_payment_password.setText(itemName);
					pointPaymentPasswordLin.setVisibility(View.VISIBLE);
				} else {
					pointPaymentPasswordLin.setVisibility(View.GONE);
				}
				break;

			case 21: //刷新
				if (is == 1){
					txtRefresh.setText(itemName);
					txtRefresh.setVisibility(View.VISIBLE);
				} else {
					txtRefresh.setVisibility(View.GONE);
				}
				break;

			case 23: //升级
				if (is == 1){
					// Enabling the upgrade entry starts the upgrade-status request. Its response
					// sets isCanUpdate, which the vip_update tap reads.
					getUpgrade();
					vipUpdate.setText(itemName);
					vipUpdate.setVisibility(View.VISIBLE);
				} else {
					vipUpdate.setVisibility(View.GONE);
				}
				break;

			case 24: //活跃用户成长值
				if (is == 1){
					TextView grow_up = (TextView) view.findViewById(R.id.grow_up);
					grow_up.setText(itemName);
					wfjVipGrowUpValueLin.setVisibility(View.VISIBLE);
				} else {
					wfjVipGrowUpValueLin.setVisibility(View.GONE);
				}
				break;

			// This case has no label. It only toggles the QR image, and itemName is ignored.
			case 25: //显示卡二维码
				if (is == 1){
					qrImg.setVisibility(View.VISIBLE);
				} else {
					qrImg.setVisibility(View.GONE);
				}
				break;

			case 26: //底部公告
				if (is == 1){
					mallVipcardNotice.setText(itemName);
					mallVipcardNotice.setVisibility(View.VISIBLE);
				} else {
					mallVipcardNotice.setVisibility(View.GONE);
				}
				break;

			case 27: //商卡收藏
				if (is == 1){
					TextView shop_collection = (TextView) view.findViewById(R.id.shop_collection);
					shop_collection.setText(itemName);
					shopCollectionLin.setVisibility(View.VISIBLE);
				} else {
					shopCollectionLin.setVisibility(View.GONE);
				}
				break;

			case 28: //联系客服
				if (is == 1){
					TextView customer_service_phone = (TextView) view.findViewById(R.id.customer_service_phone);
					customer_service_phone.setText(itemName);
					customerServicePhoneLin.setVisibility(View.VISIBLE);
				} else {
					customerServicePhoneLin.setVisibility(View.GONE);
				}
				break;
			case 29: //停车优惠
				if (is == 1){
					TextView customer_service_phone = (TextView) view.findViewById(R.id.park_preferential_text);
					customer_service_phone.setText(itemName);
					parkPreferentialLayout.setVisibility(View.VISIBLE);
				} else {
					parkPreferentialLayout.setVisibility(View.GONE);
				}
				break;
		}
	}

	//获取勋章宽度
	private void getMedalWidth(){
		//勋章按钮
		medalText.measure(0,0);
		// measure(0, 0) passes an unspecified size spec, so each view reports its natural width,
		// whatever the current layout.
		int medalTextW = medalText.getMeasuredWidth();
		//勋章左箭头
		leftArrow.measure(0,0);
		int leftArrowW = leftArrow.getMeasuredWidth();
		//勋章右箭头
		rightArrow.measure(0,0);
		int rightArrowW = rightArrow.getMeasuredWidth();
		//勋章展示
		medalScrollLayout.measure(0,0);
		// The scroll view's child is medalScrollLayout, measured just above. Its width is the full
		// length of the medal row, not only the part visible on screen.
		int scrollViewMeasuredWidth = medalScroll.getChildAt(0).getMeasuredWidth();
		int allW =scrollViewMeasuredWidth+medalTextW+leftArrowW+rightArrowW;

		// The right arrow and touch tracking appear only when the medal row plus the label and
		// both arrows is wider than the screen. For example, 1100 px against a 1080 px screen.
		if(allW>Common.getWidth(mActivity)){
			rightArrow.setVisibility(View.VISIBLE);
			medalScroll.setOnTouchListener(this);
		}
	}

	//获取勋章数据
	private void getMedalData() {
		// Sends no parameters. Only a response with "m" equal to 1 changes the medal area; a
		// network error is ignored and the area keeps its layout state.
		Map<String,String> map = new HashMap<>();
		WebAPI.getInstance(mActivity).requestPost(Constant.USER_TITLE_GET_LIST, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObj = new JSONObject(arg0);
					if (jsonObj.optInt("m") == 1) {
						JSONArray array = jsonObj.optJSONArray("d");
						// The old medals are removed first, so a repeated response does not stack
						// duplicates.
						medalScrollLayout.removeAllViews();
						if(array.length()>0) {
							medalLayout.setVisibility(View.VISIBLE);
							// Each medal is a square one ninth of the screen width. For example, a
							// screen 1080 px wide gives 120 px icons.
							int width = Common.getWidth(mActivity) / 9;
							for (int i = 0; i < array.length(); i++) {
								NetworkImageView img = new NetworkImageView(mActivity);
								img.setBackgroundResource(R.drawable.ic_medal_bg);
								// getString throws when an entry has no "p" key. The catch then
								// stops the loop, and the medals added so far remain.
								DownImage.getInstance(mActivity).batchDownloadImg(mImageLoader, img, array.getJSONObject(i).getString("p"), width, width);
								medalScrollLayout.addView(img);
							}
							// The width check runs after all icons are added, because it measures
							// the filled row.
							getMedalWidth();
                        }else{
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


	// Every entry routes to onClick, which dispatches by view id. This must run after setupViews,
	// which assigns every view used here.
	private void setOnClickListener() {
		txtApply.setOnClickListener(this);
		txtBind.setOnClickListener(this);
		txtUnBind.setOnClickListener(this);
		txtRefresh.setOnClickListener(this);
		txtCheckIn.setOnClickListener(this);
		txtExchangeGift.setOnClickListener(this);
		txtPointLog.setOnClickListener(this);
		updateVipInfoRel.setOnClickListener(this);
		txtInfo.setOnClickListener(this);
		showCardQR.setOnClickListener(this);
        txtPointGift.setOnClickListener(this);
		txtPreferentialTickets.setOnClickListener(this);
		txtChange.setOnClickListener(this);
		header.setRightClickListener(this);
		myLin.setOnClickListener(this);
		pictureShowLin.setOnClickListener(this);
		vipuserMsgLin.setOnClickListener(this);
		refereeLin.setOnClickListener(this);
		serviceLin.setOnClickListener(this);
		keyServiceLin.setOnClickListener(this);
		pointPaymentPasswordLin.setOnClickListener(this);
		consumeQueryLin.setOnClickListener(this);
		parkPointlogRel.setOnClickListener(this);
		consumePointlogRel.setOnClickListener(this);
		vipUpdate.setOnClickListener(this);
		vipGrowUpValueRel.setOnClickListener(this);
		shopCollectionLin.setOnClickListener(this);
		customerServicePhoneLin.setOnClickListener(this);
		pointRewardTicketRel.setOnClickListener(this);
		parkPreferentialLayout.setOnClickListener(this);
        bigManager.setOnClickListener(this);
        fruit.setOnClickListener(this);
		// Without a back control, no left click listener is set on the header.
		if(isShowBack)
			header.setLeftClickListener(this);
	}

	// Dispatches on the tapped view's id. Most feature entries require hasCard and show the same
	// "create or bind a card" toast when there is none.
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back)
		{
			// Closes the host activity, and with it this fragment.
			mActivity.finish();
		} else if (v.getId() == R.id.apply) //激活卡办理
		{
			Common.uploadBehavior(mActivity,
					UserActions.UserActionEnum.MallCardActivateCardAdd,
					getClass().toString().replace("class ", ""));
			// Apply is called with applyAndBind set to false. The register screen receives that
			// flag only on the non-old-login path.
			openCard(false);
		} else if (v.getId() == R.id.bind) //绑定卡
		{
			Common.uploadBehavior(mActivity,
					UserActions.UserActionEnum.MallCardBindCardAdd,
					getClass().toString().replace("class ", ""));
			bindCard();
        } else if (v.getId() == R.id.unbind) //解除绑定
        {
            // Unbinding happens only when the dialog callback reports type 1. Any other type
            // leaves the card bound.
            new LoadingDialog().alertDialogCallback(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_prompt), getResources().getString(R.string.mall_vipcard_fragment_v2_unbinding), getResources().getString(R.string.mall_vipcard_fragment_v2_confirm_remove), getResources().getString(R.string.mall_vipcard_fragment_v2_cancel), new LoadingDialog.CallbackListener() {
                @Override
                public void callback(int type) {
                    if (type == 1)
                        unBind();
                }
            });
		} else if (v.getId() == R.id.checkin) //签到签退
		{
			if (!hasCard) {
				Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_establish_or_bind_card), Toast.LENGTH_SHORT).show();
			} else {
				// In old QR points mode, scanning requires a logged-in user; if the user is not
				// logged in, the tap does nothing. Otherwise it opens the newer QR points screen.
				if (ReleaseConfig.isOldQrPoints(mActivity)) {
					if (UserUtil.isLogin(mActivity)) {
                        Intent intent = new Intent(mActivity, CaptureActivity.class);
                        if (ReleaseConfig.isOpenPhotographPoints(mActivity)) {
                            intent.putExtra("isPoints", true);
                        }
                        // Started on the activity, so the scan result reaches the activity's
                        // onActivityResult. This fragment's handler sees it only if the activity
                        // passes the result on.
                        mActivity.startActivityForResult(intent, CaptureActivity.QR);
                    }
				} else {
					Intent intent = new Intent(mActivity, QrPointsActivity.class);
					mActivity.startActivity(intent);
				}
			}
		} else if (v.getId() == R.id.giftexchange) //积分兑换
		{
			if (!hasCard) {
				Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_establish_or_bind_card), Toast.LENGTH_SHORT).show();
			} else {
				// When checkMall returns 65, the points mall opens as a web page inside the app.
				// Every other value opens the native exchange list.
				if (Common.checkMall(mActivity) == 65) {    //网页积分商城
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
		} else if (v.getId() == R.id.point_gift) //积分兑礼
		{
			if (!hasCard) {
				Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_establish_or_bind_card), Toast.LENGTH_SHORT).show();
				return;
			} else {
				Intent intent = new Intent(mActivity, MallVipGiftListActivity.class);
				mActivity.startActivity(intent);
			}
		} else if (v.getId() == R.id.vip_preferential) //优惠券列表
		{
			if (!hasCard) {
				Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_establish_or_bind_card), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(mActivity, MallVipPreferentialTicketsListActivity.class);
				mActivity.startActivity(intent);
			}
		} else if (v.getId() == R.id.pointlog) //积分
		{
			if (!hasCard) {
				Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_establish_or_bind_card), Toast.LENGTH_SHORT).show();
			} else {
				// Chooses the points screen in this order: group id 1, then checkMall 43 (which
				// splits on mid "100"), then mid "68" or "83", then the default list. The first
				// match wins.
				if (gridId == 1)
				{
					Intent intent = new Intent(mActivity, WfjbhPointsQureyActivity.class);
					intent.putExtra("cardNumber", cardNumber);
					intent.putExtra("wfjs", wfjs);
					intent.putExtra("mkt", mkt);
					mActivity.startActivity(intent);
				} else if (Common.checkMall(mActivity) == 43)
				{
					Intent intent;
					if (Common.getMid(mActivity).equals("100") )
						intent = new Intent(mActivity, MallVipPointsQureyListActivityV2.class);
					else
						intent = new Intent(mActivity, MallVipXsjPointsQureyListMainActivity.class);
					mActivity.startActivity(intent);
				} else if (Common.getMid(mActivity).equals("68") || Common.getMid(mActivity).equals("83")) {
					Intent intent = new Intent(mActivity, MallVipStAndStalPointsQureyListActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity, MallVipPointsQureyListActivityV2.class);
					mActivity.startActivity(intent);
				}
			}
		} else if (v.getId() == R.id.info) //得到会员专享
		{
			// The mall id and type=2 are appended to the member-rights page URL.
			Intent intent = new Intent(mActivity, NewWebViewActivity.class);
			String url = Constant.APP_LAPP_URL + "mallcard/memberright?_mid="
					+ Common.getMid(mActivity) + "&type=2";
			intent.putExtra("preActivity", mActivity.getLocalClassName());
			intent.putExtra("url", url);
			mActivity.startActivity(intent);
		} else if (v.getId() == R.id.refresh) //刷新
		{
			refresh();
		} else if (v.getId() == R.id.mall_show_card_qr) //显示卡二维码
		{
			if (!hasCard) {
				Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_establish_or_bind_card), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(mActivity, MallVipCardQRActivity.class);
				intent.putExtra("cardNumber", cardNumber);
				mActivity.startActivity(intent);
			}
		} else if (v.getId() == R.id.new_share)//修改个人信息
		{
			// Card info editing picks its screen in this order: mid "43", then checkMall 15 (which
			// runs the bind flow instead), then old login, then the newer editor flagged
			// isFromMallVip.
			if (!hasCard) {
				Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_establish_or_bind_card), Toast.LENGTH_SHORT).show();
			} else {
				Common.uploadBehavior(mActivity, UserActions.UserActionEnum.MallCardInfoModify, getClass().toString().replace("class ", ""));
				if (Common.getMid(mActivity).equals("43")) {
					Intent intent = new Intent(mActivity, ModifyXyhVipCardInfoActivity.class);
					mActivity.startActivity(intent);
				} else if (Common.checkMall(mActivity) == 15) {
					Common.uploadBehavior(mActivity, UserActions.UserActionEnum.MallCardBindCardAdd, getClass().toString().replace("class ", ""));
					bindCard();
                } else if (ReleaseConfig.isOldLogin(mActivity)){
                    Intent intent = new Intent(mActivity, ModifyVipCardInfoActivityV2.class);
                    mActivity.startActivity(intent);
                } else {
					Intent intent = new Intent(mActivity, ModifyVipCardInfoActivityV3.class);
					intent.putExtra("isFromMallVip",true);
					mActivity.startActivity(intent);
				}
            }
		} else if (v.getId() == R.id.change)//切换卡
		{
			if (!hasCard) {
				Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_establish_or_bind_card), Toast.LENGTH_SHORT).show();
				return;
			} else {
				Intent intent = new Intent(mActivity, MallVipCardChangeActivity.class);
				// Started from the fragment, so the result comes back to onActivityResult below,
				// where VIP_CARD_CHANGE reloads the card.
				this.startActivityForResult(intent, MallVipCardChangeActivity.VIP_CARD_CHANGE);
			}
        } else if (v.getId() == R.id.my_lin) {  // 我的
            Intent intent = new Intent(mActivity, UserActivity.class);
            mActivity.startActivityForResult(intent, UserActivity.USER_ACTIVITY);
        } else if (v.getId() == R.id.picture_show_lin) { // 图片秀
            Intent intent = new Intent(mActivity, CommentFallActivity.class);
            intent.putExtra("tag", 1);
            startActivity(intent);
        } else if (v.getId() == R.id.vipuser_msg_lin) { // 会员通知
            Intent intent = new Intent(mActivity, MessageActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.vip_card_referee_lin) { // 我的推荐
            Intent intent = new Intent(mActivity, MallVipStAndStalRefereeActivity.class);
            startActivity(intent);
        }else if (v.getId() == R.id.consume_query_lin) { // 消费查询
            Intent intent = new Intent(mActivity, MallVipConsumeQueryActivityV2.class);
            startActivity(intent);
        } else if (v.getId() == R.id.service_lin) { // 服务
            String url = Constant.APP_LAPP_URL + "MallCard/service_ms";
            Intent intent = new Intent(mActivity, NewWebViewActivity.class);
            intent.putExtra("title", getResources().getString(R.string.mall_vipcard_fragment_v2_service));
            intent.putExtra("url", url);
            intent.putExtra("preActivity", mActivity.getLocalClassName());
            startActivity(intent);
        } else if (v.getId() == R.id.key_service_lin) { // 一键服务
            // The query string ends with an empty groupid value.
            String url = Constant.APP_LAPP_URL + "MallCard/contact?groupid=";
            Intent intent = new Intent(mActivity, NewWebViewActivity.class);
            intent.putExtra("title", getResources().getString(R.string.mall_vipcard_fragment_v2_a_key_service));
            intent.putExtra("url", url);
            intent.putExtra("preActivity", mActivity.getLocalClassName());
            startActivity(intent);
        } else if (v.getId() == R.id.point_payment_password_lin) { // 积分支付密码
			if (!hasCard) {
				Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_establish_or_bind_card), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(mActivity, MallVipPointPasswordActivity.class);
				mActivity.startActivity(intent);
			}
		} else if (v.getId() == R.id.park_pointlog_rel) { //停车积分
			if (!hasCard) {
				Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_establish_or_bind_card), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(mActivity, MallVipCarPointQueryActivity.class);
				mActivity.startActivity(intent);
			}
		} else if (v.getId() == R.id.consume_pointlog_rel) { //消费积分
			if (!hasCard) {
				Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_establish_or_bind_card), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(mActivity, MallVipConsumePointQueryActivity.class);
				mActivity.startActivity(intent);
			}
		} else if (v.getId() == R.id.vip_update) { //用户升级申请
			if (!hasCard) {
				Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_establish_or_bind_card), Toast.LENGTH_SHORT).show();
			} else {
				// Reads the state that getUpgrade stored. When upgrading is not allowed, the
				// server's message is shown if there is one, else a default text; when it is
				// allowed, the supply screen opens and its result reloads the card.
				if (!isCanUpdate) {
					if (TextUtils.isEmpty(updateMsg)) {
						Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_not_fulfill_update_condition), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mActivity, updateMsg, Toast.LENGTH_SHORT).show();
					}
					return;
				} else {
					Intent intent = new Intent(mActivity, SupplyVipCardInfoActivity.class);
					startActivityForResult(intent, SupplyVipCardInfoActivity.CARD_SUPPLY);
				}
			}
		} else if (v.getId() == R.id.update_vip_info_rel) { //更新更多会员信息
			// Needs the stored mall setting. Only "iuc" equal to 1 opens the info editor; any
			// other value leaves the tap without effect.
			JSONObject jo = new MallSettingDB(mActivity).getMallSetting();
			if (jo == null) {
				Toast.makeText(mActivity,  getResources().getString(R.string.mall_vipcard_fragment_v2_members_card_config_info), Toast.LENGTH_LONG).show();
			} else {
				int iuc = jo.optInt("iuc");
				if (iuc == 1) {
					Intent intent = new Intent(mActivity, ModifyVipCardInfoActivityV3.class);
					mActivity.startActivity(intent);
				}
			}
		} else if (v.getId() == R.id.vip_grow_up_value_rel) {
			if (!hasCard) {
				Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_establish_or_bind_card), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(mActivity, MallVipXsjGrowUpValueActivity.class);
				mActivity.startActivity(intent);
			}
		} else if (v.getId() == R.id.shop_collection_lin) { //商卡收藏列表
			Intent intent = new Intent(mActivity, ShopListActivityV2.class);
			mActivity.startActivity(intent);
		} else if (v.getId() == R.id.customer_service_phone_lin) { //联系客服
			// Dials the service number from the mall config only when it is non-empty.
			String phone = new MallConfigDB(mActivity).getMallConfig().getServiceTel();
			if (!TextUtils.isEmpty(phone)) {
				Common.callPhone(phone, mActivity);
			}
		} else if (v.getId() == R.id.vip_point_reward_ticket_rel) { //积分兑换券列表
			if (!hasCard) {
				Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_establish_or_bind_card), Toast.LENGTH_SHORT).show();
				return;
			} else {
				Intent intent = new Intent(mActivity, PointRewardTicketListActivity.class);
				mActivity.startActivity(intent);
			}
		}  else if (v.getId() == R.id.big_manager) {
            // The manager entry becomes visible only after getCallManager has stored a non-empty
            // mobile number, so this call has a number to dial.
            Common.callPhone(phoneManager, mActivity);
        }  else if (v.getId() == R.id.exchange_xfruit) {
            Intent intent = new Intent(getActivity(), FruitExchangeActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.park_preferential) {
			if (!hasCard) {
				Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_establish_or_bind_card), Toast.LENGTH_SHORT).show();
			} else {
				String url;
				url = Constant.APP_LAPP_URL + "Custom/CYDYC/ActivityAPP" ;
				Intent intent = new Intent(mActivity, NewWebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("preActivity", mActivity.getLocalClassName());
				mActivity.startActivity(intent);
			}
		} else {
			// Any click with an id not matched above opens the gift list when a card is bound.
			if (!hasCard) {
				Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_establish_or_bind_card), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(mActivity, MallVipGiftListActivity.class);
				mActivity.startActivity(intent);
			}
		}
	}

    /**
     * 查询大管家
     */
    private void getCallManager () {
        // Sends no parameters. Only a response with "m" equal to 1 changes the manager entry;
        // errors are only logged.
        Map<String,String> map = new HashMap<String,String>();
        WebAPI.getInstance(mActivity).requestPost(Constant.GET_BIG_MANAGER, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                Common.println(res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.optInt("m") == 1) {
                        jsonObject = jsonObject.optJSONObject("d");
                        jsonObject.optString("name");
                        phoneManager = jsonObject.optString("mobile");
                        Common.println(phoneManager+"3333333333333333333333");
                        // Shows the manager entry only when the returned mobile number is
                        // non-empty, so the big_manager tap always has a number to dial.
                        if (TextUtils.isEmpty(phoneManager)) {
                            bigManager.setVisibility(View.GONE);
                        } else {
                            bigManager.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null)
                Common.println("error: " + error.getMessage());
            }
        });
    }

	// Opens the register screen, either directly when there is no card message or after the user
	// confirms the message with type 1. Old login uses the old screen and its request code;
	// otherwise the V2 screen also receives applyAndBind.
	private void openCard(boolean applyAndBind) {
		//激活卡
		if (TextUtils.isEmpty(cardMessage)) {
			if (ReleaseConfig.isOldLogin(mActivity)) {
                Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivity.class);
                intent.putExtra("isRegister", true);
                mActivity.startActivityForResult(intent, MallVipRegisterFragment.REGISTER_CARD);
            } else {
				Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivityV2.class);
				intent.putExtra("isRegister", true);
				intent.putExtra("applyAndBind", applyAndBind);
				mActivity.startActivityForResult(intent, MallVipRegisterFragmentV4.REGISTER_CARD);
			}
		} else {
			// The dialog shows cardMessage as its body. Cancelling, or any callback type other
			// than 1, opens nothing.
			new LoadingDialog().alertDialogCallback(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_prompt), cardMessage, getResources().getString(R.string.mall_vipcard_fragment_v2_know), getResources().getString(R.string.mall_vipcard_fragment_v2_cancel),new LoadingDialog.CallbackListener() {
				@Override
				public void callback(int type) {
					if (type == 1) {
						if (ReleaseConfig.isOldLogin(mActivity)) {
							Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivity.class);
							intent.putExtra("isRegister", true);
							mActivity.startActivityForResult(intent, MallVipRegisterFragment.REGISTER_CARD);
						} else {
							Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivityV2.class);
							intent.putExtra("isRegister", true);
							intent.putExtra("applyAndBind", applyAndBind);
							mActivity.startActivityForResult(intent, MallVipRegisterFragmentV4.REGISTER_CARD);
						}
					}
				}
			});
		}
	}

	// When the mall binds cards through the user's phone on the CRM side, this skips the form and
	// binds directly after refreshing the user info. Otherwise it opens the bind screen, on both
	// paths from this fragment with CARD_BIND, so the result reloads the card.
	private void bindCard() {
		// 绑定卡
		VipCardSetting setting = new VipCardSetting(mActivity);
        if(setting.isBindCardPhoneSelectCRM()){
			getUserInfo();
		} else if (TextUtils.isEmpty(cardMessage)) {
			if (ReleaseConfig.isOldLogin(mActivity)) {
				Intent intent = new Intent(mActivity,
						MallVipRegisterOrBindActivity.class);
                intent.putExtra("isBind", true);
                startActivityForResult(intent, CARD_BIND);
            } else {
				Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivityV2.class);
				intent.putExtra("isBind", true);
				// cid comes from the last getMyVipCard response that had a card, and is empty
				// until then.
				intent.putExtra("cid",cid);
				startActivityForResult(intent, CARD_BIND);
			}
        } else {
			new LoadingDialog().alertDialogCallback(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_prompt), cardMessage, getResources().getString(R.string.mall_vipcard_fragment_v2_know), getResources().getString(R.string.mall_vipcard_fragment_v2_cancel),new LoadingDialog.CallbackListener() {
				@Override
				public void callback(int type) {
					if (type == 1) {
						if (ReleaseConfig.isOldLogin(mActivity)) {
							Intent intent = new Intent(mActivity,
									MallVipRegisterOrBindActivity.class);
							intent.putExtra("isBind", true);
							startActivityForResult(intent, CARD_BIND);
						} else {
							Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivityV2.class);
							intent.putExtra("isBind", true);
							intent.putExtra("cid",cid);
							startActivityForResult(intent, CARD_BIND);
						}
					}
				}
			});
		}
	}

	// Shows a cancelable progress dialog, then loads the cached user profile. Cancelling only
	// closes the dialog; the response is still handled when it arrives.
	private void getUserInfo() {
		userInfoDialog = new LoadingDialog();
		userInfoDialog.progressDialogShowIsCancelable(mActivity, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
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
					if (CheckCallback.checkHttpResult(mActivity, jsonObject) == 1) {
						// Name, phone and sex are saved before bind runs, because bind reads the
						// phone from UserData.
						UserData.setUserName(mActivity, jsonObject.optString("n"));
						UserData.setUserPhone(mActivity, jsonObject.optString("mb"));
						UserData.setUserSex(mActivity, jsonObject.optString("g"));
						VipCardSetting setting = new VipCardSetting(mActivity);
						// The CRM setting is checked again after the response, so bind runs only
						// if the setting still holds.
						if(setting.isBindCardPhoneSelectCRM()) {
							bind();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				userInfoDialog.progressDialogClose();
            }
        });
    }

	// Binds by phone number. It sends an "mcSetting" JSON of the form {"Mobile": phone}, then on
	// success reloads the card and may open the info editor.
	private void bind() {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Mobile", UserData.getUserPhone(mActivity));
            map.put("mcSetting", jsonObject.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
		bindDialog = new LoadingDialog();
		bindDialog.progressDialogShowIsCancelable(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_binding), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bindDialog.progressDialogClose();
				// Cancelling the dialog also cancels the requests that WebAPI holds under the bind
				// URL tag, so a late response is dropped rather than reloading the card.
				WebAPI.getInstance(mActivity).cancelAllByTag(Constant.BIND_VIP_CARD_V3);
            }
        });
        WebAPI.getInstance(mActivity).requestPost(Constant.BIND_VIP_CARD_V3, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
				bindDialog.progressDialogClose();
                Common.println(response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    CheckCallback.checkHttpResult(mActivity, jObj, new CheckCallback.IHttpResultListener() {
                        @Override
                        public void onHttpResultListener(int m) {
                            // On success the card reloads. When the stored setting has "iuc" equal
                            // to 1, the info editor opens right away; a missing setting shows the
                            // config toast instead.
                            if (m == 1) {
                                getMyVipCard();
                                JSONObject jo = new MallSettingDB(mActivity).getMallSetting();
                                if (jo == null) {
                                    Toast.makeText(mActivity,  getResources().getString(R.string.mall_vipcard_fragment_v2_members_card_config_info), Toast.LENGTH_LONG).show();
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
					if (dialog != null)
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

	// 得到用户升级信息
	private void getUpgrade() {
		// Loads the upgrade eligibility. "ug" 0 means not allowed: the server message is kept and
		// the button turns gray. Any other value allows the upgrade. Errors are ignored, so
		// isCanUpdate stays false.
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_UPGRADE, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							int m = CheckCallback.checkHttpResult(mActivity,
									jsonObject);
							if (m == 1) {
								int ug = jsonObject.optJSONObject("d").optInt(
										"ug");
								// Shows the button once the response is successful. The method is
								// only called from config case 23 with "is" equal to 1.
								vipUpdate.setVisibility(View.VISIBLE);
								if (ug == 0) {
									isCanUpdate = false;
									updateMsg = jsonObject.optJSONObject("d")
											.optString("msg");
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
	// True means button refreshes show a progress dialog. A pull-to-refresh sets it to false, and
	// every response or error handler sets it back to true after closing the pull indicator.
	private boolean isShowRefreshDialog = true;
	
	/**
	 * 刷新VIP CARD V2
	 */
	private void refreshVIPCard() {
		// Refreshes the card through a separate endpoint. Responses with "m" equal to 1 rewrite
		// the card number line and the background; others show the server's message.
		if (isShowRefreshDialog)
		{
			dialog = new LoadingDialog();
			dialog.progressDialogShow(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_refreshing));
		}
		String url;
		// Group id 1 selects the group-specific refresh URL; every other value uses the V2
		// endpoint.
		if (gridId == 1)
		{
			url = Constant.WFJ_VIPCARD_REFRESH;
		}
		else
		{
			url = Constant.REFRESH_VIP_CARD_V2;
		}
		Map<String, String> map = new HashMap<String, String>();
		// The mall id is sent only when one was supplied through the constructor.
		if (mid != -1)
		{
			map.put("mid", "" + mid);
		}
		Common.uploadBehavior(mActivity,
				UserActions.UserActionEnum.MallCardRefresh,
				getClass().toString().replace("class ", ""));
		(new WebAPI(mActivity)).requestPost(url, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				try {
					// The indicator is closed before parsing, so a malformed response still ends
					// it. The flag is restored only on the pull path, because that is the only
					// path that cleared it.
					if (isShowRefreshDialog)
						dialog.progressDialogClose();
					else {
						pullToRefreshScrollView.onRefreshComplete();
						isShowRefreshDialog = true;
					}
					JSONObject jsonObject = new JSONObject(arg0);
					boolean bool = (jsonObject.getInt("m") == 1 ? true : false);
					if (bool) {
						Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_score_refresh_success), Toast.LENGTH_LONG).show();
						txtCardNo.setText(
								jsonObject.getString("g") + " NO:" + jsonObject.getString("cn"));
						// The card number and background URL are taken from the response only when
						// no constructor JSON was given, so values seeded by getMallStyle are
						// kept.
						if (wfjs == -1)
						{
							cardNumber = jsonObject.getString("cn");
							cardImgUrl = jsonObject.getString("bgi");
						}
						// A non-empty image URL is downloaded as the card background. Otherwise
						// the response's "fc" value picks a built-in background.
						if (!TextUtils.isEmpty(cardImgUrl)) {
							// 下载卡样
							downCardBGImage(cardImgUrl);
						}
						else {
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
				if (isShowRefreshDialog)
				{
					dialog.progressDialogClose();
				}
				else
				{
					pullToRefreshScrollView.onRefreshComplete();
					isShowRefreshDialog = true;
				}
			}
		});
	}

	/**
	 * 刷新
	 * Refresh
	 */
	private void refresh() {
		// Reloads points and the card together. Unlike getMyVipCard, it shows a success toast and
		// leaves obc and cid as they were last loaded.
		if (isShowRefreshDialog)
		{
			dialog = new LoadingDialog();
			dialog.progressDialogShow(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_refreshing));
		}
		
		Common.uploadBehavior(mActivity,
				UserActions.UserActionEnum.MallCardRefresh,
				getClass().toString().replace("class ", ""));
		
		// The points request runs in parallel with the card request, and each updates its own
		// views.
		getSumPoints();
		// Same endpoint and mall id as getMyVipCard, so both parse the same response shape.
		WebAPI.getInstance(mActivity).requestPost(mid,
				Constant.GET_MALLVIPCARD, new HashMap<String, String>(),
				new Response.Listener<String>() {

					@SuppressLint("ResourceAsColor")
					@Override
					public void onResponse(String arg0) {
						Common.println("=========== MallVipCardFragment2 getMyVipCard: "
								+ arg0);

						try {
							// Restyles the header before the response is checked. Old login
							// follows the mall config modify flag; otherwise the setting's "iuc"
							// must be 1. wfjs -1 shows "edit", while any other value shows the red
							// "bind new card" style.
							if (ReleaseConfig.isOldLogin(mActivity)) {
								if (new MallConfigDB(mActivity).getMallConfig().isModifyVipCard()) {
									if (wfjs == -1)
									{
										header.setRightText(mActivity.getResources().getString(R.string.mall_vipcard_fragment_v2_edit));
									}
									else {
										header.setRightText(mActivity.getResources().getString(R.string.mall_vipcard_fragment_v2_binding_new_card));
										// Checked because getResources on a detached fragment
										// throws. The text calls above use the activity's resources.
										if(isAdded()){
											header.setRightTextColor(R.color.red_text);
											header.setLeftDrawable(getResources().getDrawable(R.drawable.ic_left_red));
                                        }
                                    }
                                }
                            } else {
								JSONObject jo = new MallSettingDB(mActivity).getMallSetting();
								if (jo != null) {
									int iuc = jo.optInt("iuc");
									if (iuc == 1) {
										if (wfjs == -1)
										{
											header.setRightText(mActivity.getResources().getString(R.string.mall_vipcard_fragment_v2_edit));
										}
										else {
											header.setRightText(mActivity.getResources().getString(R.string.mall_vipcard_fragment_v2_binding_new_card));
											if(isAdded()){
												header.setRightTextColor(R.color.red_text);
												header.setLeftDrawable(getResources().getDrawable(R.drawable.ic_left_red));
											}
										}
									}
								}
							}
							// The progress indicator is closed before parsing, so every result
							// ends it and restores the flag.
                            if (isShowRefreshDialog)
                                dialog.progressDialogClose();
                            else {
                                pullToRefreshScrollView.onRefreshComplete();
                                isShowRefreshDialog = true;
                            }
							// Parsing starts only after the indicator has been closed, so a
							// JSONException here leaves no dialog showing.
							JSONObject jsonObject = new JSONObject(arg0);
							int m = CheckCallback.checkHttpResult(mActivity,
									jsonObject);
							if (m == 1) {
								Toast.makeText(mActivity, mActivity.getResources().getString(R.string.mall_vipcard_fragment_v2_refresh_success), Toast.LENGTH_LONG).show();
								jsonObject = jsonObject.optJSONObject("d");
								cardMessage = jsonObject.optString("mcn");
								// "oc" equal to 1 shows the apply entry; any other value or a
								// missing key hides it.
								txtApply.setVisibility(jsonObject.optInt("oc") == 1 ? View.VISIBLE : View.GONE);
								// "bc" equal to 1 shows the bind entry. Mid "44" also gets white
								// text, no icon and a rainbow background.
								if (jsonObject.optInt("bc") == 1) {
									if(Common.getMid(mActivity).equals("44")) {
										TextView bindText = (TextView) view.findViewById(R.id.bind_text);
										bindText.setText(mActivity.getResources().getString(R.string.mall_vipcard_fragment_v2_bind_member_card));
										if (isAdded()) {
											bindText.setTextColor(mActivity.getResources().getColor(R.color.text_ffffff));
											((ImageView) view.findViewById(R.id.bind_image)).setVisibility(View.GONE);
											txtBind.setBackground(mActivity.getResources().getDrawable(R.drawable.vip_card_rainbow_bg));
										}
									}
									txtBind.setVisibility(View.VISIBLE);
								} else
								{
									txtBind.setVisibility(View.GONE);
								}
								// From here jsonObject is the card object "mc". An empty object
								// means the member has no card.
								jsonObject = jsonObject.optJSONObject("mc");

								// A card exists when "mc" serializes to anything other than "{}".
								// This sets hasCard and switches the layout to card mode.
								if (!jsonObject.toString().equals("{}")) {
									showCardQR.setVisibility(View.VISIBLE);
									hasCard = true;
									txtCardNo.setVisibility(View.VISIBLE);
									txtRefresh.setVisibility(View.VISIBLE);
									txtUnBind.setVisibility(View.VISIBLE);
									txtNoCard.setVisibility(View.GONE);
									newCardLin.setVisibility(View.GONE);
									txtNoCard.setVisibility(View.GONE);
									// When checkMall returns 15, the card number and image come
									// only from the constructor JSON. getString throws if "bgi" or
									// "bgc" is missing, and the catch then skips the rest of this
									// branch.
									if (Common.checkMall(mActivity) != 15) {
										cardNumber = jsonObject.optString("cn");
										cardImgUrl = jsonObject.getString("bgi");
										if (!TextUtils.isEmpty(jsonObject.getString("bgc")))
											Common.setSelectedVipCardBg(jsonObject.getString("bgc"), vCardBg);
									}
									Common.println("================= 卡等级：" + jsonObject.optString("g"));
									// An empty card number, or the literal text "null", shows only
									// the grade. For example, grade "Gold" with number "8800123"
									// shows "Gold NO:8800123".
									if (TextUtils.isEmpty(cardNumber) || cardNumber.equals("null"))
										txtCardNo.setText(jsonObject.optString("g") + " NO:");
									else
										txtCardNo.setText(jsonObject.optString("g") + " NO:" + cardNumber);

									// 下载卡样
									downCardBGImage(cardImgUrl);
									// optDouble returns NaN for a missing key, and the progress
									// code casts the result.
									gp = jsonObject.optDouble("gp");
									ng = jsonObject.optDouble("ng");
									setVipGrowUpProgress(gp, ng);

								} else {
									hasCard = false;
									txtRefresh.setVisibility(View.GONE);
									showCardQR.setVisibility(View.GONE);
									txtNoCard.setVisibility(View.VISIBLE);
									// obc 1 shows only the new-card section. Any other value shows
									// the new-card section together with the card area.
									if (obc == 1) {
										newCardLin.setVisibility(View.VISIBLE);
										cardLin.setVisibility(View.GONE);
									} else {
										newCardLin.setVisibility(View.VISIBLE);
										cardLin.setVisibility(View.VISIBLE);
									}
									txtNoCard.setVisibility(View.VISIBLE);
									txtCardNo.setVisibility(View.GONE);
								}
							} else {
								// A failed result puts the server message into the loading view
								// and shows the "not a member card" text.
								mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jsonObject));
								newCardLin.setVisibility(View.GONE);
								txtNoCard.setText(mActivity.getResources().getString(R.string.mall_vipcard_fragment_v2_not_member_card));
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
						// Network errors end whichever indicator was used, so a failed pull does
						// not leave the spinner running.
						if (isShowRefreshDialog)
						{
							dialog.progressDialogClose();
						} else {
							pullToRefreshScrollView.onRefreshComplete();
							isShowRefreshDialog = true;
						}
					}

				});
	}
	
	// "obc" from the last getMyVipCard response. refresh only reads it, to choose the no-card
	// layout.
	private int obc = -1;

	// Card id from the last card response. The V2 bind screen receives it as the "cid" extra.
	private String cid = "";
	private TextView textKeyService;
	private LinearLayout newCardLin;

	// Main card load. It shows the loading view, restyles the header, sets cardMessage, obc and
	// the apply and bind entries, then switches between card and no-card layouts. Bind, unbind,
	// change and supply results all call it again.
	public void getMyVipCard() {
		mLoadingView.setShowLoading(true);

		WebAPI.getInstance(mActivity).requestPost(mid,
				Constant.GET_MALLVIPCARD, new HashMap<String, String>(),
				new Response.Listener<String>() {

					@SuppressLint("ResourceAsColor")
					@Override
					public void onResponse(String arg0) {
						Common.println("=========== MallVipCardFragment2 getMyVipCard: "
								+ arg0);

						try {
							if (ReleaseConfig.isOldLogin(mActivity)) {
								if (new MallConfigDB(mActivity).getMallConfig().isModifyVipCard()) {
									if (wfjs == -1)
									{
										header.setRightText(R.string.mall_vipcard_fragment_v2_edit);
									}
									else {
										header.setRightText(R.string.mall_vipcard_fragment_v2_binding_new_card);
										if(isAdded()){
											header.setRightTextColor(R.color.red_text);
											header.setLeftDrawable(getResources().getDrawable(R.drawable.ic_left_red));
                                        }
                                    }
                                }
                            } else {
								JSONObject jo = new MallSettingDB(mActivity).getMallSetting();
								if (jo != null) {
									int iuc = jo.optInt("iuc");
									if (iuc == 1) {
										if (wfjs == -1)
										{
											header.setRightText(R.string.mall_vipcard_fragment_v2_edit);
										}
										else {
											header.setRightText(R.string.mall_vipcard_fragment_v2_binding_new_card);
											if(isAdded()){
												header.setRightTextColor(R.color.red_text);
												header.setLeftDrawable(getResources().getDrawable(R.drawable.ic_left_red));
											}
										}
									}
								}
							}
							// The loading view is hidden before parsing, so a malformed response
							// does not leave it covering the page.
							mLoadingView.setVisibility(View.GONE);
							JSONObject jsonObject = new JSONObject(arg0);
							int m = CheckCallback.checkHttpResult(mActivity,
									jsonObject);
							if (m == 1) {
								jsonObject = jsonObject.optJSONObject("d");
								cardMessage = jsonObject.optString("mcn");
				                // obc is stored here, for this method and for refresh, which reads
				                // it later.
				                obc = jsonObject.optInt("obc");
								if (jsonObject.optInt("oc") == 1)
								{
									txtApply.setVisibility(View.VISIBLE);
								}
								else
								{
									txtApply.setVisibility(View.GONE);
								}
								if (jsonObject.optInt("bc") == 1) {
									if(Common.getMid(mActivity).equals("44")) {
										TextView bindText = (TextView)view.findViewById(R.id.bind_text);
										bindText.setText(R.string.mall_vipcard_fragment_v2_bind_member_card);
										if (isAdded()) {
											bindText.setTextColor(mActivity.getResources().getColor(R.color.text_ffffff));
											((ImageView) view.findViewById(R.id.bind_image)).setVisibility(View.GONE);
											txtBind.setBackground(mActivity.getResources().getDrawable(R.drawable.vip_card_rainbow_bg));
										}
									}
									txtBind.setVisibility(View.VISIBLE);
								} else
								{
									txtBind.setVisibility(View.GONE);
								}
								jsonObject = jsonObject.optJSONObject("mc");

								// Card mode: QR, refresh and unbind controls appear, and the
								// no-card text and new-card section hide.
								if (!jsonObject.toString().equals("{}")) {
									showCardQR.setVisibility(View.VISIBLE);
									hasCard = true;
									txtCardNo.setVisibility(View.VISIBLE);
									txtRefresh.setVisibility(View.VISIBLE);
									txtUnBind.setVisibility(View.VISIBLE);

									newCardLin.setVisibility(View.GONE);
									txtNoCard.setVisibility(View.GONE);
									txtNoCard.setVisibility(View.GONE);
									// When checkMall returns 15, the card number and image set by
									// getMallStyle are kept, and the background color is not
									// applied.
									if (Common.checkMall(mActivity) != 15) {
										cardNumber = jsonObject.optString("cn");
										cardImgUrl = jsonObject.getString("bgi");
										if (!TextUtils.isEmpty(jsonObject.getString("bgc")))
											Common.setSelectedVipCardBg(jsonObject.getString("bgc"), vCardBg);
									}
									Common.println("================= 卡等级：" + jsonObject.optString("g"));
									if (TextUtils.isEmpty(cardNumber) || cardNumber.equals("null"))
										txtCardNo.setText(jsonObject.optString("g") + " NO:");
									else
										txtCardNo.setText(jsonObject.optString("g") + " NO:" + cardNumber);

									// 下载卡样
									downCardBGImage(cardImgUrl);
									// cid is stored only when a card exists; a no-card response
									// keeps the previous value.
									cid = jsonObject.optString("cid");
									gp = jsonObject.optDouble("gp");
									ng = jsonObject.optDouble("ng");
									setVipGrowUpProgress(gp, ng);

								} else {
									hasCard = false;
									txtRefresh.setVisibility(View.GONE);
									showCardQR.setVisibility(View.GONE);
									txtNoCard.setVisibility(View.VISIBLE);
									// The same obc rule as in refresh: a value of 1 hides the card
									// area and shows only the new-card section.
									if (obc == 1) {
										newCardLin.setVisibility(View.VISIBLE);
										cardLin.setVisibility(View.GONE);
									} else {
										newCardLin.setVisibility(View.VISIBLE);
										cardLin.setVisibility(View.VISIBLE);
									}
									txtNoCard.setVisibility(View.VISIBLE);
									txtCardNo.setVisibility(View.GONE);
								}
							} else {
								mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jsonObject));
								newCardLin.setVisibility(View.GONE);
								txtNoCard.setText(mActivity.getResources().getString(R.string.mall_vipcard_fragment_v2_not_member_card));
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
						// On a network error the loading view leaves its loading state; tapping it
						// after a failure calls getMyVipCard again.
						mLoadingView.setShowLoading(false);
					}

				});
	}

	/**
	 * 传进来会员成长值信息
	 * @param gp 成长值
	 * @param ng 等级成长值
	 */
	protected void setVipGrowUpProgress(double gp, double ng)
	{
		//成长值提示
		if (wfjs == 1)
		{
			// The bar width is the share of the container width. For example, gp 300, ng 1000 and
			// a 600 px container give 180 px. If ng is 0, the division gives Infinity, which casts
			// to Integer.MAX_VALUE, or NaN, which casts to 0. Before layout the container width is
			// 0.
			int progress = (int) (gp / ng * wfjVipGrowUpProgressLin.getWidth());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(progress, LinearLayout.LayoutParams.MATCH_PARENT);
			wfjVipGrowUpProgressItem.setLayoutParams(params);
			String[] textStrs = {getResources().getString(R.string.mall_vipcard_fragment_v2_need), "", getResources().getString(R.string.mall_vipcard_fragment_v2_growth_values_upgraded)};
			// The gap is printed as a double. For example, ng 1000 and gp 300 give "700.0" in the
			// red middle part of the three-part text.
			textStrs[1] = "" + (ng - gp);
			int[] textSizes = {R.dimen.size_14, R.dimen.size_14, R.dimen.size_14};
			int[] textColors = {R.color.text_333333, R.color.red_text, R.color.text_333333};
			wfjVipGrowUpRichText.setText(textStrs, textSizes, textColors);
			Common.println("会员成长值gp-->" + gp + ", 升级条件ng-->" + ng);
			Common.println("progress-->" + progress + ", total-->" + wfjVipGrowUpProgressLin.getWidth());
		}
	}

	/**
	 * 查询会员卡总分数
	 */
	private void getSumPoints() {
		// Loads the point total. Mid "100" sends type 31 and checkMall 185 sends type 0; when both
		// apply, type 0 wins because it is put last.
		Map<String, String> map = new HashMap<String, String>();
		if (Common.getMid(mActivity).equals("100")) {   //只读取消费积分
			map.put("type", "31");
		}
		if (Common.checkMall(mActivity) == 185) {   //只读取惠民卡积分
			map.put("type", "0");
		}
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_VIP_CARD_BONUS, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String res) {
				Common.println(res);
				try {
					JSONObject jsonObject = new JSONObject(res);
					if (jsonObject.optInt("m") == 1) {
						jsonObject = jsonObject.optJSONObject("d");
						// An empty or missing "p" leaves the score text as it was.
						if (!TextUtils.isEmpty(jsonObject.optString("p"))) {
							double scored = jsonObject.optDouble("p");
							// The cast truncates toward zero. For example, 1234.9 shows as 1234,
							// and -0.5 becomes 0, which is still shown. Only values of -1 or below
							// are hidden.
							int score = (int) scored;
							if (Common.checkMall(mActivity) == 15) {    // 积分隐藏
								textScore.setVisibility(View.GONE);
                            } else if (score >= 0) {
                                Common.println("================ score: " + score);
                                textScore.setVisibility(View.VISIBLE);
                                textScore.setText("" + score);
                            } else {
                                textScore.setVisibility(View.GONE);
                            }
                        }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null)
					Common.println("error: " + error.getMessage());
			}
		});
	}
	
	/**
	 * 解绑VIP卡
	 * Unbind vip card
	 */
	private void unBind()
	{
		// Shows an unbinding dialog, then requests the unbind. A success resets the card view and
		// reloads; any failure only closes the dialog.
		dialog = new LoadingDialog();
		dialog.progressDialogShow(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_unbinding));
		// list is filled with the mid but never sent; the request sends mid through WebAPI.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		if (mid != -1)
		{
			list.add(new BasicNameValuePair("mid", "" + mid));
		}
		Common.uploadBehavior(mActivity,
				UserActions.UserActionEnum.MallCardUnBindCardAdd,
				getClass().toString().replace("class ", ""));
		// The mall id goes through WebAPI's mid argument, with an empty parameter map.
		WebAPI.getInstance(mActivity).requestPost(mid, Constant.UN_BIND_MALL_CARD, new HashMap<String, String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				try {
					dialog.progressDialogClose();
					JSONObject jsonObject = new JSONObject(arg0);
					if (CheckCallback.checkHttpResult(mActivity, jsonObject) == 1) {
						// After success the card background is reset and the card controls are
						// hidden before reloading.
						hasCard = false;
						vCardBg.setBackgroundResource(R.drawable.corners_bg);
						txtUnBind.setVisibility(View.GONE);
						txtRefresh.setVisibility(View.GONE);
						// The reload redraws the no-card layout from the server, since hasCard is
						// already false.
						getMyVipCard();
						Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v2_unbind_success),
								Toast.LENGTH_LONG).show();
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
		// Dispatches on resultCode rather than requestCode, so a child screen triggers the reload
		// by finishing with one of these codes.
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("requestCode:" + requestCode + ":resultCode:" + resultCode);
		// The QR branch reads the scanned text from the "str" extra and hands it to MultiQRUtil
		// with null extra arguments.
		if (resultCode == CaptureActivity.QR) {
			// 扫描二维码
			String str = data.getStringExtra("str");
			MultiQRUtil mqu = new MultiQRUtil(mActivity);
			mqu.checkQR(str, null, null);
		} else if (resultCode == MallVipCardChangeActivity.VIP_CARD_CHANGE) {
			getMyVipCard();
		} else if (resultCode == SupplyVipCardInfoActivity.CARD_SUPPLY || resultCode == CARD_BIND){
			getMyVipCard();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so the score is refreshed after returning
		// from any points or exchange screen.
		getSumPoints(); // 查询会员卡总分数
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Updates the medal arrows while the row is being dragged. Returning false lets the scroll
		// view still handle the touch and scroll.
		switch (motionEvent.getAction()){
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				int scrollX = view.getScrollX();
				int width = view.getWidth();
				int scrollViewMeasuredWidth = medalScroll.getChildAt(0).getMeasuredWidth();
				// At scroll position 0 the left arrow is hidden, because nothing lies to the left.
				if(scrollX == 0){
					leftArrow.setVisibility(View.INVISIBLE);
				}else{
					leftArrow.setVisibility(View.VISIBLE);
				}
				// The right arrow hides only at the exact end. For example, a 900 px row in a 600
				// px view hides it at scrollX 300.
				if((scrollX+width) == scrollViewMeasuredWidth){
					rightArrow.setVisibility(View.INVISIBLE);
				}else{
					rightArrow.setVisibility(View.VISIBLE);
				}
				break;
		}
		// The touch is never consumed, so the scroll view still scrolls and flings as usual.
		return false;
	}
	
}
