/*
 * Shows one shop's detail page. onCreate reads the shop id, three service flags and a queue-status
 * string from the launching intent, binds the views, and then fires three independent POST
 * requests: base info, product photos, and cards/promotions. Each request's callback fills its own
 * part of the page, and the callbacks may finish in any order, all writing the shared jsonObj and
 * model fields. The footer actions (comment, like, favourite, share) and the header's map button
 * are handled in onClick. The like and favourite toggles are reported back to the launching
 * activity through setResult.
 */
package com.garravio.brinotra.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.comment.CommentActivityV2;
import com.garravio.brinotra.comment.CommentFallActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.food.FoodMenuActivityV2;
import com.garravio.brinotra.food.FoodScheduledActivity;
import com.garravio.brinotra.fragment.CommentFragmentV2;
import com.garravio.brinotra.fragment.IFragmentCallBack;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.groupon.GrouponDetailsActivity;
import com.garravio.brinotra.map.MapActivity;
import com.garravio.brinotra.map.MapNavigationActivity;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.sns.SNSFragmentActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.util.app.WsgclfUtil;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.AutoNewlineView;
import com.garravio.brinotra.widget.EllipsizingTextView;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.ViewPagerInScrollView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商铺详细V5
 * 
 */
@SuppressLint("ResourceAsColor")
public class ShopDetailsActivityV5 extends SNSFragmentActivity implements View.OnClickListener, IFragmentCallBack {

    /* 头 */
    private Header header;
    /**
     * Covers the page until the base-info response arrives. Its load-fail click re-runs initData,
     * which repeats all three requests, not only the one that failed.
     */
    private LoadingView loadingpage;
    /* 简单信息 */
    private TextView shopdetails_name_v2;
    private TextView shopdetails_category_v2;
    private TextView shopdetails_avgprice_v2;
    private TextView shopdetails_score_v2;
    private LinearLayout shopdetails_score_lin_v2;
    private LinearLayout shopdetails_like_lin_v2;
    private View shopdetails_score_line_v2;
    private LinearLayout shopdetails_like_score_lin_v2;
    private NetworkImageView shopImgBg;
    private LinearLayout shopdetailsIconcardLayout;
    private ImageView shopdetails_vip_icon;
    private ImageView common_footer_details_fav_image_v2;
    private TextView shopLikeNumber;
    private TextView showText;

    /* 图标 */
    private ImageView shopdetails_shopicon_v2;

    private ViewPagerInScrollView shopdetails_shopimg_viewpager_v2;
    private LinearLayout shopdetails_shopimg_cursor_v2;

    /* 店铺标签 */
    private LinearLayout shopdetails_tag_layout;
    private AutoNewlineView shopdetails_tag_view;

    /* 电话和地址 */
    private TextView shopdetails_telephone_v2;
    private TextView shopdetails_address_v2;

    /* 预约 */
    private LinearLayout shopdetails_bookcon_v2;
    private TextView shopdetails_btnqueue_txt,// 排队
            shopdetails_btnbook_txt,// 预约
            shopdetails_ordering_txt;// 订餐

    /* 优惠券 */
    private LinearLayout shopdetails_discountlist_v2;

    private LinearLayout shopdetails_discountlist_layout_v2;

    /* 档口描述 */
    private LinearLayout shopdetails_description_layout_v2;
    private EllipsizingTextView shopdetails_description_v2;
    /**
     * True while the description is collapsed to five ellipsized lines. onClick flips it each time
     * the description is tapped.
     */
    private boolean descriptionFlag = true;

    /* 商铺照片 */
    private LinearLayout shopdetails_shopimg_layout_v2;

    /* 点赞布局 */
    private LinearLayout common_footer_details_like_layout_v2;
    private ImageView common_footer_details_like_img_v2;
    private TextView common_footer_details_like_v2;
    /**
     * Starts from the "l" field of the base-info response. likeShop flips it right after queuing
     * its request, without waiting for the server's answer.
     */
    private boolean hasLiked = false;

    /* 收藏 */
    private LinearLayout common_footer_details_fav_v2;
    /**
     * Starts from the "f" field of the base-info response. favShop flips it only after the server
     * confirms the change, so it is the value reported back on exit.
     */
    private boolean hasFaved = false;

    /* 活动 */
    private TextView shopdetailsPromotion;
    
    /* 底部评论 */
    private TextView common_footer_details_comment_v2;
    private LinearLayout common_footer_details_comment_layout_v2;
    /* 转发 */
    private LinearLayout common_footer_details_forward_v2;
    private View common_like;
    private TextView common_like_text;

    /**
     * Every response callback in this class overwrites jsonObj. model first holds the base-info
     * "d" object, then the card and promotion loops reassign it to each group-buy or promotion
     * entry they parse.
     */
    private JSONObject jsonObj, model;
    private UMSocialService mController;
    private ShopDetailsPhotoAdapter_v2 photoAdapter;

    private ImageLoader mImageLoader;
    
    /* 评论 */
    private CommentFragmentV2 commentFragment;

    /**
     * Raw "d" array from the products response. Its strings are copied into arrPhoto, which is
     * rebuilt on every response.
     */
    private JSONArray arr;
    private ArrayList<String> arrPhoto;// 商铺图片Array
    private JSONArray shopTags;

    /**
     * shopID defaults to 0 when the intent has no "sid" extra. Every request and every launched
     * activity carries it.
     */
    private int shopID,// 商户ID
            iLikeCount,// 点赞数量
            imgBgWidth, imgBgHeight;// 头部图片的宽度和长度
    /**
     * Both come from the base-info response. Only values above zero are displayed; zero or below
     * hides the price or shows "--" for the score.
     */
    private double dbAvgprice, dbScore;
    private String strShopName,
            strShopLogoURL,
            strDescription;// 档口描述
    /**
     * These are filled with optString from the base-info response, so a missing key gives an empty
     * string. They stay null if the share button is pressed before that response has been parsed.
     */
    private String shareUrl,
            weixin,// 微信分享链接
            QQUrl ; // 腾讯分享链接
    /**
     * Toggled on each confirmed favourite change. It is true only after an odd number of changes,
     * meaning the favourite state now differs from when the page opened. Only then does going back
     * return RESET_FOLLOW.
     */
    private boolean isReset = false;
    /**
     * Floor id and floor name from the "fid" and "f" fields. They are passed to both map screens
     * and to the navigation point.
     */
    private String strFloorID = "";
    private String strFloorName = "";
    /**
     * Shop position on the map. Taken from "dx" and "dy", falling back to the integer "x" and "y"
     * when either of them is -1.
     */
    private float ptX = 0;
    private float ptY = 0;

    /**
     * Result code set after the server accepts a like toggle. It carries the shop id and the like
     * state.
     */
    public static final int SHOP_DETAILS = 5;
    /**
     * Result code set when the favourite state changed. Its "count" extra is 1 for favourited and
     * -1 for unfavourited.
     */
    public static int RESET_FOLLOW = 100;
    private String sina;
    
    /**
     * These -1 initial values are always overwritten in onCreate, where a missing extra gives 0.
     * Only the value 1 enables a button, and the server flags in the base-info response can enable
     * the same buttons.
     */
    private int hq = -1; //是否开启了排队
    private int hb = -1; //是否开启了预约
    private int hm = -1; //是否开启了订餐
    
    /**
     * Queue status text from the intent, possibly null. When it is non-empty it is appended in red
     * to the queue button label.
     */
    private String stsd = "";

    /**
     * Sets up the page. The views must be bound before any request is sent, because the response
     * callbacks write straight into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_shopdetails_v5);
        Common.println("onCreate");
        Intent intent = getIntent();
        // getIntExtra returns 0 for a missing extra, so a launch without "sid" requests data for
        // shop 0.
        shopID = intent.getIntExtra("sid", 0);
        hq = intent.getIntExtra("hq", 0);
        hb = intent.getIntExtra("hb", 0);
        hm = intent.getIntExtra("hm", 0);
        
        stsd = intent.getStringExtra("stsd");//排队情况
        // This social service controller is kept so that onActivityResult can pass share-login
        // results to its SSO handler.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        Common.println("shopID == " + shopID);
        // A single shared Volley ImageLoader, used for the banner photo and the discount-row
        // images.
        mImageLoader = DownImage.getInstance(this).getImageLoader();
        // initView must run before initData. The callbacks and the loading view's retry listener
        // use the fields initView assigns.
        initView();
        initData();
        // The comment footer is hidden only when the mall config disables both shop scores and
        // shop comments. If either is enabled, the comment fragment is attached. It is attached
        // before the shop name is known; the base-info callback passes the name in later.
        if(!(new MallConfigDB(this).getMallConfig().isShowShopScore()) && !(new MallConfigDB(this).getMallConfig().isShowShopComment())){
            common_footer_details_comment_layout_v2.setVisibility(View.GONE);
        }else{
            //初始化评论fragment
            getCommentFragment();
        }
    }

    /**
     * 初始化页面数据
     */
    public void initData() {
        // The three requests run concurrently and their callbacks arrive in no fixed order. The
        // loading view's retry also calls this method, so the card list clears its old rows before
        // refilling.
        getShopBaseInfo();
        getNewProducts();
        getCardAndPromotions();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs SystemInfoUtil.closeBoard each time the activity comes back from the stopped state,
        // for example after returning from a launched screen.
        SystemInfoUtil.closeBoard(this);
    }

    /**
     * 初始化控件事件
     */
    private void initView() {

	// When Common.checkMall returns 97, the header shows the brand-detail title; any other value
	// shows the shop-detail title. The same check later picks the promotion heading and hides the
	// discount-row icons.
	if (Common.checkMall(this) == 97) {
	    header = (Header) findViewById(R.id.header);
	    header.setHeaderText(R.string.shop_shopdetails_v5_header_text_brand_detail);
	}else{
	    header = (Header) findViewById(R.id.header);
	    header.setHeaderText(R.string.shop_shopdetails_v5_header_text_shop_detail);
	}
	
        // The right header button reads "map" by default. For mid "63" it reads "go there", and
        // onClick then opens the navigation picker instead of the map.
        header.setRightText(getResources().getString(R.string.shop_shopdetails_v5_map));
        if (Common.getMid(this).equals("63")) {
            header.setRightText(getResources().getString(R.string.shop_shopdetails_v5_go_there));
        }
        shopdetails_name_v2 = (TextView) findViewById(R.id.shopdetails_name_v2);
        shopdetails_category_v2 = (TextView) findViewById(R.id.shopdetails_category_v2);
        shopdetails_avgprice_v2 = (TextView) findViewById(R.id.shopdetails_avgprice_v2);
        shopdetails_score_v2 = (TextView) findViewById(R.id.shopdetails_score_v2);
        shopdetails_score_lin_v2 = (LinearLayout) findViewById(R.id.shopdetails_score_lin_v2);
        shopdetails_like_lin_v2 = (LinearLayout) findViewById(R.id.shopdetails_like_lin_v2);
        shopdetails_score_line_v2 = (View) findViewById(R.id.shopdetails_score_line_v2);
        shopdetails_like_score_lin_v2 = (LinearLayout) findViewById(R.id.shopdetails_like_score_lin_v2);
        shopdetails_shopicon_v2 = (ImageView) findViewById(R.id.shopdetails_shopicon_v2);
        shopImgBg = (NetworkImageView) findViewById(R.id.shop_img_bg);
        shopdetails_vip_icon = (ImageView) findViewById(R.id.shopdetails_vip_icon);
        common_footer_details_like_img_v2 = (ImageView) findViewById(R.id.common_footer_details_like_img_v2);
        shopdetails_telephone_v2 = (TextView) findViewById(R.id.shopdetails_telephone_v2);
        shopdetails_address_v2 = (TextView) findViewById(R.id.shopdetails_address_v2);
        shopdetails_bookcon_v2 = (LinearLayout) findViewById(R.id.shopdetails_bookcon_v2);
        shopdetails_discountlist_v2 = (LinearLayout) findViewById(R.id.shopdetails_discountlist_v2);
        shopdetails_discountlist_layout_v2 = (LinearLayout) findViewById(R.id.shopdetails_discountlist_layout_v2);
        shopdetails_description_layout_v2 = (LinearLayout) findViewById(R.id.shopdetails_description_layout_v2);
        shopdetails_shopimg_layout_v2 = (LinearLayout) findViewById(R.id.shopdetails_shopimg_layout_v2);
        shopdetails_description_v2 = (EllipsizingTextView) findViewById(R.id.shopdetails_description_v2);
        common_footer_details_comment_layout_v2 = (LinearLayout) findViewById(R.id.common_footer_details_comment_layout_v2);
        common_footer_details_like_layout_v2 = (LinearLayout) findViewById(R.id.common_footer_details_like_layout_v2);
        common_footer_details_comment_v2 = (TextView) findViewById(R.id.common_footer_details_comment_v2);
        shopdetails_btnqueue_txt = (TextView) findViewById(R.id.shopdetails_btnqueue_txt);
        shopdetails_btnbook_txt = (TextView) findViewById(R.id.shopdetails_btnbook_txt);
        shopdetails_ordering_txt = (TextView) findViewById(R.id.shopdetails_ordering_txt);
        common_footer_details_like_v2 = (TextView) findViewById(R.id.common_footer_details_like_v2);
        common_footer_details_fav_v2 = (LinearLayout) findViewById(R.id.common_footer_details_fav_v2);
        common_footer_details_forward_v2 = (LinearLayout) findViewById(R.id.common_footer_details_forward_v2);
        shopdetails_tag_layout = (LinearLayout) findViewById(R.id.shopdetails_tag_layout);
        shopdetails_tag_view = (AutoNewlineView) findViewById(R.id.shopdetails_tag_view);
        common_like = (View) findViewById(R.id.common_like);
        common_like_text = (TextView) findViewById(R.id.common_like_text);
        shopLikeNumber = (TextView) findViewById(R.id.shop_like_number);
        common_footer_details_fav_image_v2 = (ImageView) findViewById(R.id.common_footer_details_fav_image_v2);
        shopdetails_shopimg_cursor_v2 = (LinearLayout) findViewById(R.id.shopdetails_shopimg_cursor_v2);
        shopdetailsIconcardLayout = (LinearLayout) findViewById(R.id.shopdetails_iconcard_layout);
        shopdetails_shopimg_viewpager_v2 = (ViewPagerInScrollView) findViewById(R.id.shopdetails_shopimg_viewpager_v2);
        shopdetailsPromotion = (TextView) findViewById(R.id.shopdetails_promotion);
        showText = (TextView) findViewById(R.id.goods_show_text);

	if (Common.checkMall(this) == 97) {
	    shopdetailsPromotion.setText(R.string.shop_shopdetails_v5_brand_activity);
	}else{
	    shopdetailsPromotion.setText(R.string.shop_shopdetails_v5_promotion_activity);
	}
	
        // When WsgclfUtil.isWsgclfByMid returns true, the favourite button is hidden, so favShop
        // cannot be triggered from the footer.
        if(WsgclfUtil.isWsgclfByMid(this)) {
            common_footer_details_fav_v2.setVisibility(View.GONE);
        }
        
        loadingpage = (LoadingView) findViewById(R.id.loadingpage);
        // The retry repeats all three requests. This works because each response callback rebuilds
        // or replaces what it fills.
        loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                initData();
            }
        });
        loadingpage.setShowLoading(true);
        // The banner is screen width by half the screen width, a 2:1 box. For example, 1080 px
        // gives a 1080 × 540 image, cropped to fill with CENTER_CROP. The same size is later
        // passed to the photo download.
        imgBgWidth = Common.getWidth(this);
        imgBgHeight = imgBgWidth / 2;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgBgWidth, imgBgHeight);
        shopImgBg.setLayoutParams(lp);
        shopImgBg.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The queue, booking and ordering buttons are not registered here. They get this listener
        // in the base-info callback, once their visibility is known.
        header.setRightClickListener(this);
        header.setLeftClickListener(this);
        shopdetails_description_v2.setOnClickListener(this);
        common_footer_details_comment_layout_v2.setOnClickListener(this);
        common_footer_details_like_layout_v2.setOnClickListener(this);
        common_footer_details_fav_v2.setOnClickListener(this);
        common_footer_details_forward_v2.setOnClickListener(this);
    }

    /**
     * Dispatches all clicks registered with this activity by view id. Comment, like and favourite
     * act only when UserUtil.isLogin returns true; share, description, back, map and the service
     * buttons need no login.
     */
    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == R.id.common_footer_details_comment_layout_v2) {// 评论
            if (UserUtil.isLogin(ShopDetailsActivityV5.this)) {
                Intent intent = new Intent(this, CommentActivityV2.class);
                intent.putExtra("shopName", strShopName);
                intent.putExtra("sid", shopID);
                intent.putExtra("tag", 1);
                // Request code 10000 makes onActivityResult refresh the comment fragment when the
                // comment screen returns.
                startActivityForResult(intent, 10000);
            }
        } else if (arg0.getId() == R.id.common_footer_details_like_layout_v2) {// 点赞
            if (UserUtil.isLogin(ShopDetailsActivityV5.this)) {
                likeShop();
            }
        } else if (arg0.getId() == R.id.common_footer_details_fav_v2) {// 收藏
            if (UserUtil.isLogin(ShopDetailsActivityV5.this)) {
                favShop();
            }
        } else if (arg0.getId() == R.id.common_footer_details_forward_v2) {// 转发
            // The share behaviour is uploaded before the share sheet opens. The share links come
            // from the base-info response and are null if it has not arrived yet.
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShopDetailShared,getLocalClassName());//上传行为
            share(sina,weixin, shareUrl, QQUrl,
	                SNSUtil.SHOP, "" + shopID, strShopName,
	                UserActions.UserActionEnum.ShopDetailShared);
        } else if (arg0.getId() == R.id.shopdetails_description_v2) {// 展开描述
            // Expanding clears the ellipsis and swaps the arrow drawable to top_style. Collapsing
            // restores end ellipsis with at most five lines and the bottom_style arrow. The
            // description callback makes the view unclickable when it fits in five lines, so this
            // branch then never runs.
            if (descriptionFlag) {
                descriptionFlag = false;
                shopdetails_description_v2.setEllipsize(null);
                shopdetails_description_v2.setSingleLine(false);
                shopdetails_description_v2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                        R.drawable.top_style);
            } else {
                descriptionFlag = true;
                shopdetails_description_v2.setEllipsize(TextUtils.TruncateAt.END);
                shopdetails_description_v2.setSingleLine(false);
                shopdetails_description_v2.setMaxLines(5);
                shopdetails_description_v2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                        R.drawable.bottom_style);
            }
        } else if (arg0.getId() == R.id.new_back) {// 返回
            // Sends a result only when the favourite state changed. For example, favouriting an
            // unfavourited shop leaves isReset true and hasFaved true, so the caller receives
            // RESET_FOLLOW with count 1.
            if(isReset){
                Intent intent = new Intent();
                intent.putExtra("count",(hasFaved ? 1: -1));
                this.setResult(RESET_FOLLOW, intent);
            }
            finish();
        } else if (arg0.getId() == R.id.new_share) {
            // Mid "63" opens the navigation picker, whose result onActivityResult turns into a
            // routed map. Every other mid opens the map directly.
            if (Common.getMid(this).equals("63")) {
                //去那
                startGotoActivity();
            }else{
                startMapActivity();
            }
        } else if(arg0.getId() == R.id.shopdetails_btnqueue_txt){//排队
            // The queue page is a web page at Constant.APP_LAPP_URL + "Food/LineUp?shopid=" +
            // shopID. For shop 12 the path ends in "Food/LineUp?shopid=12".
            Intent intent = new Intent(this, NewWebViewActivity.class);
            String url = Constant.APP_LAPP_URL + "Food/LineUp?shopid=" + shopID;
            intent.putExtra("url", url);
            startActivity(intent);
        } else if (arg0.getId() == R.id.shopdetails_btnbook_txt){//预约
            // Booking and ordering both receive the shop id and name. strShopName is null if the
            // base-info response has not been parsed yet.
            Intent intent = new Intent(this, FoodScheduledActivity.class);
            intent.putExtra("sid", shopID);
            intent.putExtra("shopName", strShopName);
            startActivity(intent);
        } else if (arg0.getId() == R.id.shopdetails_ordering_txt){//订餐
            Intent intent = new Intent(this, FoodMenuActivityV2.class);
            intent.putExtra("sid", shopID);
            intent.putExtra("shopName", strShopName);
            startActivity(intent);
        }
    }

    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed, so the method returns true for it alone. It repeats the
        // back-button result logic. Because setResult keeps only the last call, RESET_FOLLOW here
        // replaces any SHOP_DETAILS result set earlier by likeShop.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            flag = true;
            if(isReset){
                Intent intent = new Intent();
                intent.putExtra("count",(hasFaved ? 1: -1));
                this.setResult(RESET_FOLLOW, intent);
            }
            finish();
        }

        return flag;
    }

    /**
     * 商户标签
     */
    private void setTagData() {
        // Inflates one chip per tag string and adds it to the auto-wrapping tag view. It is called
        // only when shopTags is non-empty. A JSONException on any entry stops the loop, so the
        // tags after it are not shown.
        try {
            for (int i = 0; i < shopTags.length(); i++) {
                @SuppressWarnings("static-access")
                View view = LayoutInflater.from(this).inflate(R.layout.shop_tag_text_bg, null);
                TextView tv = (TextView) view.findViewById(R.id.tag_text);
                Common.println(shopTags.getString(i));
                tv.setText(shopTags.getString(i));
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                    }
                });
                shopdetails_tag_view.addView(view);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取商户基本信息
     */
    private void getShopBaseInfo() {
        // Fetches the shop's core record. The success callback fills the header, the like and
        // favourite state, tags, discounts, price, score, phone, address, description, logo,
        // banner and service buttons, in that order. Any required key that is missing throws
        // JSONException, which skips every later step and leaves those views at their layout
        // defaults.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("sid", "" + shopID));

        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", "" + shopID);

        WebAPI.getInstance(this).requestPost(Constant.GET_SHOPBASEINFO_V2, map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        // The loading view is hidden as soon as any response body arrives, before
                        // the result code is checked.
                        loadingpage.setVisibility(View.GONE);
                        Common.println("================= getShopBaseInfo: " + arg0);
                        try {
                            jsonObj = new JSONObject(arg0);
                            // checkHttpResult returning 1 marks success. Any other value shows the
                            // server message through the loading view.
                            if (CheckCallback.checkHttpResult(ShopDetailsActivityV5.this, jsonObj) == 1) {
                                
                                // Mid "44" hides all three like widgets and never reads "l". Every
                                // other mid sets the like icon from "l", where 1 means liked.
                                if (Common.getMid(getApplicationContext()).equals("44")) { //点赞模块的显示与隐藏逻辑
                                    common_footer_details_like_layout_v2.setVisibility(View.GONE);
                                    shopdetails_like_lin_v2.setVisibility(View.GONE);
                                    shopdetails_like_score_lin_v2.setVisibility(View.GONE);
                                } else {
                                    hasLiked = jsonObj.getInt("l") == 1 ? true : false;
                                    if (hasLiked) {
                                        common_footer_details_like_img_v2
                                                .setImageResource(R.drawable.ic_bottom_like_pressed);
                                    } else {
                                        common_footer_details_like_img_v2
                                                .setImageResource(R.drawable.ic_bottom_like);
                                    }
                                }
                                
                                hasFaved = jsonObj.getInt("f") == 1 ? true : false;
                                if (hasFaved) {
                                    common_footer_details_fav_image_v2
                                            .setImageResource(R.drawable.ic_bottom_faver_pressed);
                                } else {
                                    common_footer_details_fav_image_v2
                                            .setImageResource(R.drawable.ic_bottom_faver);
                                }
                                // With a count above zero, both labels show it. With zero or
                                // below, the footer label is left empty and the header label shows
                                // "0". likeShop relies on this, because it reads an empty footer
                                // as 0.
                                iLikeCount = jsonObj.getInt("lc");
                                if (iLikeCount > 0) {
                                    common_footer_details_like_v2.setText(iLikeCount + "");
                                    shopLikeNumber.setText(iLikeCount + "");
                                } else {
                                    common_footer_details_like_v2.setText("");
                                    shopLikeNumber.setText("0");
                                }
                                model = jsonObj.getJSONObject("d");
                                // optDouble returns 0.0 when a key is missing. If either dx or dy
                                // is exactly -1, both are replaced by the integer x and y. For
                                // example, dx = -1 and dy = 12.5 give x and y, not dx and dy.
                                ptX = (float)model.optDouble("dx", 0.0);
                                ptY = (float)model.optDouble("dy", 0.0);
                                if (ptX == -1 || ptY == -1){
                                    ptX = (float)model.optInt("x", 0);
                                    ptY = (float)model.optInt("y", 0);
                                }
                                Common.println("标签列表==" + model.optString("tags"));
                                // getJSONArray throws when "tags" is missing, and the catch then
                                // skips every later step of this callback.
                                shopTags = model.getJSONArray("tags");
                                JSONArray disclist = model.getJSONArray("disclist");
                                // 折扣list
                                if (disclist.length() > 0) {
                                    shopdetailsIconcardLayout.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < disclist.length(); i++) {
                                        // Only indexes 0 and 1 get a badge; the loop runs over
                                        // later entries without adding anything. Index 0 is red
                                        // (bg_ee3535) and index 1 is yellow (bg_fab900), because
                                        // the check alternates on even and odd indexes.
                                        if (i < 2) {
                                            View view = LayoutInflater
                                                    .from(ShopDetailsActivityV5.this).inflate(
                                                            R.layout.shopdetails_disclist_text,
                                                            null);
                                            TextView tv = (TextView) view
                                                    .findViewById(R.id.disclist_text);
                                            tv.setText(disclist.getJSONObject(i).getString("cn")
                                                    + disclist.getJSONObject(i).getString("d")
                                                    + getResources().getString(
                                                            R.string.shop_shopdetails_v5_discount));
                                            Common.println("shopdetailsIconcardLayout  i " + i);
                                            if (i % 2 == 0) {
                                                Common.println("整除");
                                                tv.setBackgroundColor(getResources().getColor(
                                                        R.color.bg_ee3535));
                                            } else {
                                                Common.println("没整除");
                                                tv.setBackgroundColor(getResources().getColor(
                                                        R.color.bg_fab900));
                                            }
                                            shopdetailsIconcardLayout.addView(view);
                                        }
                                    }
                                }
                                // Tag list
                                if (shopTags.length() > 0) {
                                    setTagData();
                                } else {
                                    shopdetails_tag_layout.setVisibility(View.GONE);
                                }

                                // Missing share keys become empty strings, so the share call never
                                // receives null once this response has been parsed.
                                sina =model.optString("sr");
                                shareUrl = model.optString("wu");
                                weixin = model.optString("wr");
                                QQUrl = model.optString("au");
                                dbAvgprice = model.getDouble("pct");
                                dbScore = model.getDouble("score");
                                strShopName = model.getString("n");
                                // An "st" value of 1 hides the VIP icon; any other value shows it.
                                if (model.getInt("st") == 1) {// vip 标志
                                    shopdetails_vip_icon.setVisibility(View.GONE);
                                } else {
                                    shopdetails_vip_icon.setVisibility(View.VISIBLE);
                                }
                                // The fragment was created in onCreate before the name was known,
                                // so the name is pushed into it here.
                                if(commentFragment != null){
                                    commentFragment.setShopName(model.optString("n"));
                                }
                                strFloorID = model.optString("fid");
                                strFloorName = model.optString("f");
                                shopdetails_name_v2.setText(strShopName);
                                shopdetails_category_v2.setText(model.getString("cn"));
                                // bn defaults to an empty string, so the address lines below start
                                // with a space when "bn" is missing or empty.
                                String bn ="";
                                if(!TextUtils.isEmpty(model.optString("bn"))){
                                	bn =model.optString("bn");
                                }
                                // "t" = 1 titles the product section as new products, and 2 titles
                                // it as top selling. Any other value keeps the layout's text.
                                // getInt throws if "t" is missing.
                                if (model.getInt("t")==1) {
                                    showText.setText(R.string.shop_shopdetails_v5_new_products_show);
                                }else if (model.getInt("t")==2) {
                                    showText.setText(R.string.shop_shopdetails_v5_top_selling);
                                }
                                
                                // For mid "72" the average price shows only when "t" is 2 and the
                                // price is above zero. For every other mid, a price above zero is
                                // enough. Example: mid 72, t = 1, price 35 hides the price.
                                if(Common.getMid(ShopDetailsActivityV5.this).equals("72")){
                                    if (model.getInt("t")!=2) {
                                        shopdetails_avgprice_v2.setVisibility(View.GONE);
                                    }else if(dbAvgprice > 0){
                                        shopdetails_avgprice_v2.setText(getResources().getString(
                                                R.string.shop_shopdetails_v5_per_capita)
                                                + dbAvgprice);
                                    }else {
                                        shopdetails_avgprice_v2.setVisibility(View.GONE);
                                    }
                                }else {
                                    if (dbAvgprice > 0) {
                                        shopdetails_avgprice_v2.setText(getResources().getString(
                                                R.string.shop_shopdetails_v5_per_capita)
                                                + dbAvgprice);
                                    }else {
                                        shopdetails_avgprice_v2.setVisibility(View.GONE);
                                    }
                                }
                                
                                // When the mall config hides scores, a positive score leaves the
                                // score views INVISIBLE, so they still take space. A score of zero
                                // or below makes them GONE. When scores are shown, the value
                                // prints as is, or "--" if not positive.
                                if (dbScore > 0) {
                                    if(!(new MallConfigDB(ShopDetailsActivityV5.this).getMallConfig().isShowShopScore())){
                                        shopdetails_score_line_v2.setVisibility(View.INVISIBLE);
                                        shopdetails_score_lin_v2.setVisibility(View.INVISIBLE);
                                    }else{
                                        shopdetails_score_v2.setText("" + dbScore);
                                    }
                                } else {
                                    if(!(new MallConfigDB(ShopDetailsActivityV5.this).getMallConfig().isShowShopScore())){
                                        shopdetails_score_line_v2.setVisibility(View.GONE);
                                        shopdetails_score_lin_v2.setVisibility(View.GONE);
                                    }else{
                                        shopdetails_score_v2.setText("--");
                                    }
                                }
                                // The phone number gets a click-to-call listener only when it is
                                // not null, empty or the literal "null". Otherwise the "not yet"
                                // text is shown with no listener.
                                String strTelphoto = model.getString("tel");
                                if (strTelphoto == null || "".equals(strTelphoto)
                                        || "null".equals(strTelphoto)) {
                                    shopdetails_telephone_v2.setText(R.string.shop_shopdetails_v5_not_yet);
                                } else {
                                    shopdetails_telephone_v2.setText(strTelphoto);
                                    shopdetails_telephone_v2.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View arg0) {
                                                    Common.callPhone(
                                                            shopdetails_telephone_v2.getText()
                                                                    .toString(),
                                                            ShopDetailsActivityV5.this);
                                                }
                                            });
                                }
                                Common.println("=================== strFloorID: "+strFloorID);
                                Common.println("=================== strFloorName: "+strFloorName);
                                
                                // With a floor name, the address reads bn, floor and "dn" joined
                                // by spaces, and a tap opens the map. Example: bn "", floor "3F",
                                // dn "301" gives " 3F 301". Without a floor, only bn and dn are
                                // shown, and only when dn is non-empty, with no tap action.
                                if (!TextUtils.isEmpty(strFloorName)) {
                                    if (!TextUtils.isEmpty(model.optString("dn"))) {
                                        shopdetails_address_v2.setText(bn + " " + strFloorName + " " + model.optString("dn"));
                                    } else {
                                        shopdetails_address_v2.setText(bn+" "+ strFloorName);
                                    }
                                    shopdetails_address_v2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startMapActivity();
                                        }
                                    });
                                }else {
                                    if (!TextUtils.isEmpty(model.optString("dn"))) {
                                        shopdetails_address_v2
                                                .setText(bn+" "+ model.getString("dn"));
                                    } 
                                }
                                // A null, empty or "null" description hides the whole description
                                // block.
                                strDescription = model.getString("desc");
                                if (strDescription == null || "".equals(strDescription)
                                        || "null".equals(strDescription)) {
                                    shopdetails_description_layout_v2.setVisibility(View.GONE);
                                } else {
                                    shopdetails_description_layout_v2.setVisibility(View.VISIBLE);
                                    shopdetails_description_v2.setText(strDescription);
                                    // The line count is read in a posted runnable so the text has
                                    // been laid out first. Text that fits in five lines loses its
                                    // arrow drawable and stops responding to taps.
                                    shopdetails_description_v2.post(new Runnable() {
								@Override
								public void run() {
									if(shopdetails_description_v2.getLineCount() <= 5){
										shopdetails_description_v2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						                                0);
										shopdetails_description_v2.setClickable(false);
									}
								}
							});

                                }

                                // A missing logo shows the default head image. Otherwise the URL
                                // goes through getURLpng2jpg and a 200 × 200 download. Download
                                // errors and null bitmaps are ignored, so the current image stays.
                                strShopLogoURL = model.getString("logo");
                                if (strShopLogoURL == null || "".equals(strShopLogoURL)
                                                || "null".equals(strShopLogoURL)) {
                                            shopdetails_shopicon_v2.setImageDrawable(getResources().getDrawable(R.drawable.ic_brinotra_head));
                                        } else {
                                            strShopLogoURL = DownImage.getInstance(ShopDetailsActivityV5.this).getURLpng2jpg(strShopLogoURL);
                                            DownImage.getInstance(ShopDetailsActivityV5.this).singleDownloadImg(strShopLogoURL, 200, 200,
                                                            new ImageLoader.ImageListener() {

                                                                @Override
                                                                public void onErrorResponse(
                                                                        VolleyError arg0) {

                                                                }

                                                                @Override
                                                                public void onResponse(
                                                                        ImageLoader.ImageContainer arg0,
                                                                        boolean arg1) {
                                                                    if (arg0.getBitmap() != null) {
                                                                        shopdetails_shopicon_v2.setImageBitmap(arg0.getBitmap());
                                                                    }
                                                                }
                                                            });
                                        }

                                // A missing photo leaves the banner empty. Otherwise it is loaded
                                // into the banner at the screen-derived width and height set in
                                // initView.
                                String photo = model.getString("photo");
                                if (photo == null || "".equals(photo)
                                        || "null".equals(photo)) {
                                } else {
                                    photo = DownImage.getInstance(ShopDetailsActivityV5.this).getURLpng2jpg(photo);
                                    DownImage.getInstance(ShopDetailsActivityV5.this).batchDownloadImg(
                                                    mImageLoader, shopImgBg, 
                                                    photo, imgBgWidth, imgBgHeight
                                    );
                                }
                                // optInt returns 0 for missing keys. Each button shows when either
                                // its intent flag or its server flag is 1. For example, hq = 0
                                // from the intent and "lu" = 1 from the server still show the
                                // queue button.
                                int lu = model.optInt("lu");
                                int bk = model.optInt("bk");
                                int ahm = model.optInt("hm");
                                shopdetails_btnqueue_txt.setVisibility(hq == 1 || lu == 1 ? View.VISIBLE : View.GONE);
                                shopdetails_btnbook_txt.setVisibility(hb == 1 || bk == 1 ? View.VISIBLE : View.GONE);
                                shopdetails_ordering_txt.setVisibility(hm == 1 || ahm == 1 ? View.VISIBLE : View.GONE);

                                shopdetails_btnqueue_txt.setOnClickListener(ShopDetailsActivityV5.this);
                                shopdetails_btnbook_txt.setOnClickListener(ShopDetailsActivityV5.this);
                                shopdetails_ordering_txt.setOnClickListener(ShopDetailsActivityV5.this);
                                
                                // The container shows when any service button is enabled by the
                                // intent or the server.
                                if (hq == 1 || hb == 1 || hm == 1 || lu == 1 || bk == 1 || ahm == 1) {
                                    shopdetails_bookcon_v2.setVisibility(View.VISIBLE);
                                    
                                    // When stsd is non-empty, the queue label becomes HTML with
                                    // stsd in a red font tag inside full-width brackets, rendered
                                    // through Html.fromHtml. An empty stsd leaves just the plain
                                    // label.
                                    if(hq == 1 || lu == 1 ){
                                        String text = getResources().getString(R.string.shop_shopdetails_v5_line_up);
                                        if(!TextUtils.isEmpty(stsd)){
                                            text += "（<font color=#DF380F>" + stsd + "</font>）";
                                        }
                                        
                                        shopdetails_btnqueue_txt.setText(Html.fromHtml(text));
                                    }
                                } else {
                                    shopdetails_bookcon_v2.setVisibility(View.GONE);
                                }
                            } else {
                                // The message is set on the loading view, which was already made
                                // GONE at the start of this callback.
                                loadingpage.setMessage(CheckCallback.getMessage(
                                        ShopDetailsActivityV5.this, jsonObj));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // A network error only stops the spinner in the loading view. Its retry
                        // click can then repeat the requests.
                        loadingpage.setShowLoading(false);
                    }
                });
    }

    /**
     * 获取商户最新商品
     */
    private void getNewProducts() {

        // Fetches the shop's product images as a "d" array of URL strings and feeds them to a
        // ViewPager with one cursor dot per page. Network errors are ignored, so the photo section
        // keeps its layout state.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", "" + shopID);
        WebAPI.getInstance(this).requestPost(Constant.GET_SHOPNEWPRODUCTS_V2, params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {

                        try {
                            jsonObj = new JSONObject(arg0);
                            // A fresh list on each response, so a retry does not append photos to
                            // an earlier set.
                            arrPhoto = new ArrayList<String>();
                            // getJSONArray throws if "d" is missing, which skips the adapter setup
                            // entirely.
                            arr = jsonObj.getJSONArray("d");
                            // 图片
                            if (arr == null || arr.length() <= 0) {
                                shopdetails_shopimg_layout_v2.setVisibility(View.GONE);
                            
                            } else {
                                for (int i = 0; i < arr.length(); i++) {
                                    arrPhoto.add(arr.getString(i));
                                }
                                shopdetails_shopimg_layout_v2.setVisibility(View.VISIBLE);
                            }

                            // The adapter is built even when the list is empty. In that case the
                            // section has already been hidden.
                            photoAdapter = new ShopDetailsPhotoAdapter_v2(getSupportFragmentManager(), arrPhoto, ShopDetailsActivityV5.this);
                            // The page count is captured once so the page listener can loop over
                            // all dot indexes.
                            final int iCount = photoAdapter.getCount();
                            shopdetails_shopimg_viewpager_v2.setAdapter(photoAdapter);
                            // On each page change, every dot is looked up by its Integer tag. The
                            // selected page's dot gets the selected drawable and the others get
                            // the unselect one. With no dots, every lookup returns null and
                            // nothing changes.
                            shopdetails_shopimg_viewpager_v2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                @Override
                                public void onPageSelected(int arg0) {
                                    ImageView imageView = null;
                                    for (int i = 0; i < iCount; i++) {
                                        // 找到图片索引view
                                        imageView = (ImageView) shopdetails_shopimg_cursor_v2
                                                .findViewWithTag(i);
                                        if (imageView != null) {
                                            if (i == arg0) {
                                                imageView
                                                        .setImageResource(R.drawable.ic_imagecursor_selected);
                                            } else {
                                                imageView
                                                        .setImageResource(R.drawable.ic_imagecursor_unselect);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onPageScrolled(int arg0, float arg1, int arg2) {

                                }

                                @Override
                                public void onPageScrollStateChanged(int arg0) {

                                }
                            });

                            // Dots appear only for two or more pages. Old dots are removed first
                            // so a retry does not double them.
                            if (iCount > 1) {
                                shopdetails_shopimg_cursor_v2.removeAllViews();
                                shopdetails_shopimg_cursor_v2.setVisibility(View.VISIBLE);
                                for (int i = 0; i < iCount; i++) {
                                    ImageView imageView = new ImageView(
                                            ShopDetailsActivityV5.this);
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    lp.setMargins(0, 0, 5, 0);
                                    // The Integer tag matches the lookup in onPageSelected, which
                                    // is how each dot is found again. The first dot starts
                                    // selected because the pager opens on page 0.
                                    imageView.setTag(i);
                                    if (i == 0) {
                                        imageView
                                                .setImageResource(R.drawable.ic_imagecursor_selected);
                                    } else {
                                        imageView
                                                .setImageResource(R.drawable.ic_imagecursor_unselect);
                                    }
                                    shopdetails_shopimg_cursor_v2.addView(imageView, lp);
                                }
                            } else {
                                shopdetails_shopimg_cursor_v2.setVisibility(View.GONE);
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
     * 获取商户会员卡和优惠信息
     */
    private void getCardAndPromotions() {

        // Fetches membership-card, group-buy, promotion and "pt" data. Each becomes a row in the
        // discount list, in that fixed order, and each row opens its own screen when tapped.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", "" + shopID);

        WebAPI.getInstance(this).requestPost(Constant.GET_SHOPCARDANDPROMOTIONS_V2, params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        try {
                            // This overwrites the same jsonObj the other callbacks use. Only local
                            // variables carry this response's data past this line.
                            jsonObj = new JSONObject(arg0);
                            Common.println("jsonObj++" + jsonObj);
                            int m = CheckCallback.checkHttpResult(ShopDetailsActivityV5.this, jsonObj);
                            // isNull stays true until any row is added. Only then is the section
                            // container made visible; it is never hidden here.
                            boolean isNull = true;
                            // The list is cleared before the result check, so a failed retry
                            // leaves it empty rather than stale.
                            shopdetails_discountlist_v2.removeAllViews();
                            if (m == 1) {
                                int count = 0;

                                String strCard = jsonObj.getString("v");
                                JSONArray arrGroup = jsonObj.getJSONArray("g");
                                JSONArray arrPromotions = jsonObj.getJSONArray("p");
                                String strPark=jsonObj.getString("pt");
                                View cardView;
                                ImageView shopdetails_discounticon_v2;
                                TextView shopdetails_discountcontent_v2;
                                // Row images are a fifth of the screen width with a 1.2
                                // width-to-height ratio. For example, a 1080 px screen gives 1080
                                // / 5.3 → 203 and 203 / 1.2 → 169.
                                int imgWidth = (int) (Common.getWidth(ShopDetailsActivityV5.this) / 5.3);
                                int imgHight = (int) (imgWidth / 1.2);
                                // A null, empty or literal "null" card string adds no card row.
                                if (strCard == null || "".equals(strCard) || "null".equals(strCard)) {

                                } else {
                                    isNull = false;
                                    cardView = LinearLayout.inflate(ShopDetailsActivityV5.this,
                                            R.layout.shop_shopdetails_discountitem_v2, null);
                                    shopdetails_discounticon_v2 = (ImageView) cardView
                                            .findViewById(R.id.shopdetails_discounticon_v2);
                                    shopdetails_discounticon_v2.setBackgroundResource(R.drawable.ic_card);
                                    // When Common.checkMall returns 97, the card icon is hidden.
                                    // The same rule applies to the group-buy and promotion rows.
                                    if (Common.checkMall(ShopDetailsActivityV5.this) == 97) {
                                        shopdetails_discounticon_v2.setVisibility(View.GONE);
                                    }else {
                                        shopdetails_discounticon_v2.setVisibility(View.VISIBLE);
                                    }
                                    
                                    shopdetails_discountcontent_v2 = (TextView) cardView
                                            .findViewById(R.id.shopdetails_discountcontent_v2);
                                    
                                    shopdetails_discountcontent_v2.setText(strCard + "");
                                    
                                    // Tapping the card row opens the VIP card screen for this
                                    // shop.
                                    cardView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(
                                                            ShopDetailsActivityV5.this,
                                                            ShopVipCardActivity.class);
                                                    intent.putExtra("sid", shopID);
                                                    startActivity(intent);
                                                }
                                            });
                                    LinearLayout.LayoutParams lp_View = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.FILL_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    shopdetails_discountlist_v2.addView(cardView, lp_View);
                                    count++;
                                }
                                // 团购券
                                if (arrGroup == null || arrGroup.length() <= 0) {

                                } else {
                                    // Each group-buy entry needs "n", "op", "gp", "p" and "id". A
                                    // missing key throws and abandons this and every later row.
                                    isNull = false;
                                    for (int i = 0; i < arrGroup.length(); i++) {
                                        // This reassigns the shared model field, so after this
                                        // loop it no longer holds the base-info object.
                                        model = arrGroup.getJSONObject(i);
                                        String strGroup = model.getString("n");
                                        String op = model.getString("op");
                                        String gp = model.getString("gp");
                                        String p = model.getString("p");
                                        cardView = LinearLayout.inflate(ShopDetailsActivityV5.this,
                                                R.layout.shop_shopdetails_discountitem_v3, null);
                                        shopdetails_discounticon_v2 = (ImageView) cardView
                                                .findViewById(R.id.shopdetails_discounticon_v2);
                                        NetworkImageView shopdetailsDiscountImgV2 = (NetworkImageView) cardView
                                                .findViewById(R.id.shopdetails_discount_img_v2);
                                        TextView shopdetailsCurrentPriceV2 = (TextView) cardView
                                                .findViewById(R.id.shopdetails_current_price_v2);
                                        TextView shopdetailsOriginalPriceV2 = (TextView) cardView
                                                .findViewById(R.id.shopdetails_original_price_v2);
                                        View shopdetailsPriceLayoutV2 = cardView.findViewById(R.id.shopdetails_price_layout_v2);
                                        shopdetailsPriceLayoutV2.setVisibility(View.VISIBLE);
                                        shopdetails_discounticon_v2.setBackgroundResource(R.drawable.ic_grouppurchase);
                                        if (Common.checkMall(ShopDetailsActivityV5.this) == 97) {
                                            shopdetails_discounticon_v2.setVisibility(View.GONE);
                                        }else {
                                            shopdetails_discounticon_v2.setVisibility(View.VISIBLE);
                                        }
                                        shopdetails_discountcontent_v2 = (TextView) cardView
                                                .findViewById(R.id.shopdetails_discountcontent_v2);
                                        shopdetails_discountcontent_v2.setText(strGroup + "");
                                        // The current price and original price are both prefixed
                                        // with the yuan sign, and the original is drawn struck
                                        // through.
                                        shopdetailsCurrentPriceV2.setText("￥" + gp);
                                        shopdetailsOriginalPriceV2.setText("￥" + op);
                                        shopdetailsOriginalPriceV2.getPaint().setFlags(
                                                Paint.STRIKE_THRU_TEXT_FLAG);
                                        if (p == null || "".equals(p) || "null".equals(p)) {

                                        } else {
                                            DownImage.getInstance(ShopDetailsActivityV5.this)
                                                    .batchDownloadImg(mImageLoader,
                                                            shopdetailsDiscountImgV2, p, imgWidth,
                                                            imgHight);
                                        }
                                        // The group-buy id is stored as the row's tag. The click
                                        // handler parses it back into the "gid" extra.
                                        cardView.setTag(model.getInt("id"));
                                        cardView.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Intent intent;
                                                // ReleaseConfig.isOldGroupon chooses between the two
                                                // group-buy detail screens; both receive the same
                                                // "gid" extra.
                                                if(ReleaseConfig.isOldGroupon(ShopDetailsActivityV5.this)){
                                                    intent = new Intent(
                                                            ShopDetailsActivityV5.this,
                                                            DetailsActivity_v2.class);
                                                } else {
                                                    intent = new Intent(
                                                            ShopDetailsActivityV5.this,
                                                            GrouponDetailsActivity.class);
                                                }
                                                intent.putExtra("gid",
                                                        Integer.parseInt(v.getTag().toString()));
                                                startActivity(intent);
                                            }
                                        });
                                        LinearLayout.LayoutParams lp_View = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.FILL_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        shopdetails_discountlist_v2.addView(cardView, lp_View);
                                        count++;
                                    }

                                }
                                // 活动券
                                if (arrPromotions == null || arrPromotions.length() <= 0) {

                                } else {
                                    isNull = false;
                                    for (int i = 0; i < arrPromotions.length(); i++) {
                                        model = arrPromotions.getJSONObject(i);
                                        String strPromotions = model.getString("n");
                                        String p = model.getString("p");
                                        // The "et" value is shown after the validity label,
                                        // formatted by Common.formatDateTime with the pattern
                                        // yyyy.MM.dd.
                                        String et = model.getString("et");
                                        cardView = LinearLayout.inflate(ShopDetailsActivityV5.this,
                                                R.layout.shop_shopdetails_discountitem_v3, null);
                                        shopdetails_discounticon_v2 = (ImageView) cardView
                                                .findViewById(R.id.shopdetails_discounticon_v2);
                                        shopdetails_discountcontent_v2 = (TextView) cardView
                                                .findViewById(R.id.shopdetails_discountcontent_v2);
                                        NetworkImageView shopdetailsDiscountImgV2 = (NetworkImageView) cardView
                                                .findViewById(R.id.shopdetails_discount_img_v2);
                                        TextView shopdetailsDiscountTimeV2 = (TextView) cardView
                                                .findViewById(R.id.shopdetails_discount_time_v2);
                                        shopdetails_discountcontent_v2.setText(strPromotions + "");
                                        shopdetails_discounticon_v2.setBackgroundResource(R.drawable.ic_promotion);
                                        if (Common.checkMall(ShopDetailsActivityV5.this) == 97) {
                                            shopdetails_discounticon_v2.setVisibility(View.GONE);
                                        }else {
                                            shopdetails_discounticon_v2.setVisibility(View.VISIBLE);
                                        }
                                        shopdetailsDiscountTimeV2.setVisibility(View.VISIBLE);
                                        shopdetailsDiscountTimeV2
                                                .setText(getResources()
                                                        .getString(
                                                                R.string.shop_shopdetails_v5_period_of_validity)
                                                        + Common.formatDateTime(et, "yyyy.MM.dd"));
                                        // The promotion id is stored as the tag for the click
                                        // handler, which passes it as "pid".
                                        // ReleaseConfig.isOldPreferential picks which detail
                                        // screen receives it.
                                        cardView.setTag(model.getInt("id"));
                                        if (p == null || "".equals(p) || "null".equals(p)) {

                                        } else {
                                            DownImage.getInstance(ShopDetailsActivityV5.this)
                                                    .batchDownloadImg(mImageLoader,
                                                            shopdetailsDiscountImgV2, p, imgWidth,
                                                            imgHight);
                                        }
                                        cardView.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Intent intent;
                                                if(ReleaseConfig.isOldPreferential(ShopDetailsActivityV5.this)){
                                                    intent = new Intent(
                                                            ShopDetailsActivityV5.this,
                                                            PreferentialDetailsActivityV2.class);
                                                } else {
                                                    intent = new Intent(
                                                            ShopDetailsActivityV5.this,
                                                            PreferentialDetailsActivityV3.class);
                                                }
                                                intent.putExtra("pid",
                                                        Integer.parseInt(v.getTag().toString()));
                                                startActivity(intent);
                                            }
                                        });
                                        LinearLayout.LayoutParams lp_View = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.FILL_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        shopdetails_discountlist_v2.addView(cardView, lp_View);
                                        count++;
                                    }
                                }
                                // A non-empty "pt" value adds a row with the park icon, appended
                                // after all other rows.
                                if (strPark == null || "".equals(strPark) || "null".equals(strPark)) {

                                }else {
                                    isNull = false;
                                    cardView = LinearLayout.inflate(ShopDetailsActivityV5.this,
                                            R.layout.shop_shopdetails_discountitem_v2, null);
                                    shopdetails_discounticon_v2 = (ImageView) cardView
                                            .findViewById(R.id.shopdetails_discounticon_v2);
                                    shopdetails_discountcontent_v2 = (TextView) cardView
                                            .findViewById(R.id.shopdetails_discountcontent_v2);
                                    shopdetails_discountcontent_v2.setText(strPark + "");
                                    Common.println("strPark=="+strPark);
                                    shopdetails_discounticon_v2.setBackgroundResource(R.drawable.ic_park_v2);
                                    // Tapping this row opens CommentFallActivity with "rid", "tag"
                                    // and "shopName". Request code 10000 makes onActivityResult
                                    // refresh the comment fragment on return.
                                    cardView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(
                                                            ShopDetailsActivityV5.this,
                                                            CommentFallActivity.class);
                                                    Common.println("tester-shopDetails-sid: "+shopID+"--tag: "+"--shopName: "+strShopName);
                                                    intent.putExtra("rid", shopID);
                                                    intent.putExtra("tag", 1);
                                                    intent.putExtra("shopName", strShopName);
                                                    startActivityForResult(intent, 10000);
                                                }
                                            });
                                    LinearLayout.LayoutParams lp_View = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.FILL_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    shopdetails_discountlist_v2.addView(cardView, lp_View);
                                    count++;
                                }
                                
                                
                                // The container is made visible only when at least one of the four
                                // kinds produced a row.
                                if (!isNull) {
                                    shopdetails_discountlist_layout_v2.setVisibility(View.VISIBLE);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    // Network errors are ignored, so the discount section keeps whatever state it
                    // had.
                    @Override
                    public void onErrorResponse(VolleyError arg0) {

                    }
                });

    }

    /**
     * 点赞商户
     */
    private void likeShop() {
        // Toggles the like optimistically. The animation shows "+1" or "-1", both counters update
        // from the footer text, and then the request is sent with "t" set from the state before
        // the toggle. The UI is not reverted if the request fails.
        common_like_text.setText(hasLiked ? "-1" : "+1");
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.like_downtoup_alpha);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                common_like.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                common_like.setVisibility(View.GONE);
            }
        });
        common_like.startAnimation(animation);
        // The current count is parsed from the footer text, which is empty when the count is zero.
        String strCount = common_footer_details_like_v2.getText().toString();
        if (TextUtils.isEmpty(strCount)) {
            iLikeCount = 0;
        } else {
            iLikeCount = Integer.parseInt(strCount);
        }
        // Liking adds one: a footer of "3" becomes "4" on both labels.
        if (!hasLiked) {
            common_footer_details_like_img_v2.setImageResource(R.drawable.ic_bottom_like_pressed);
            common_footer_details_like_v2.setText("" + (iLikeCount + 1));
            shopLikeNumber.setText("" + (iLikeCount + 1));
        } else {
            common_footer_details_like_img_v2.setImageResource(R.drawable.ic_bottom_like);
            // Unliking subtracts one: "3" becomes "2". From "1", the footer is cleared and the
            // header label shows "0", never a negative value.
            if (iLikeCount > 1) {
                common_footer_details_like_v2.setText("" + (iLikeCount - 1));
                shopLikeNumber.setText("" + (iLikeCount - 1));
            } else {
                common_footer_details_like_v2.setText("");
                shopLikeNumber.setText("0");
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", "" + shopID);
        // "-1" asks the server to remove the like and "1" to add it. The value is chosen before
        // hasLiked flips at the end of this method.
        params.put("t", hasLiked ? "-1" : "1");

        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShopLike,getLocalClassName());//上传行为
        
        WebAPI.getInstance(this).requestPost(Constant.SHOPLIKE, params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        try {
                            // Volley delivers the response after this method has returned, so
                            // hasLiked already holds the toggled state when it is put in the
                            // result intent.
                            jsonObj = new JSONObject(arg0);
                            int m = jsonObj.getInt("m");
                            // Success is judged by the raw "m" field equal to 1, not by
                            // checkHttpResult.
                            if(m == 1){
                                Intent intent = new Intent();
                                intent.putExtra("sid", shopID);
                                intent.putExtra("like", hasLiked);
                                ShopDetailsActivityV5.this.setResult(SHOP_DETAILS, intent);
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
        // The flip happens as soon as the request is queued, so a second tap sends the opposite
        // request even if the first is still pending.
        hasLiked = !hasLiked;
    }

    /**
     * 收藏商户
     */
    private void favShop() {
        // The icon switches immediately, but hasFaved and isReset change only when the server
        // confirms. The request sends "t" as "-1" to remove the favourite and "1" to add it.
        if (hasFaved) {
            common_footer_details_fav_image_v2.setImageResource(R.drawable.ic_bottom_faver);
        } else {
            common_footer_details_fav_image_v2
                    .setImageResource(R.drawable.ic_bottom_faver_pressed);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", "" + shopID);
        params.put("t", hasFaved ? "-1" : "1");

        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShopFavoriteAdd,getLocalClassName());//上传行为
        
        WebAPI.getInstance(this).requestPost(Constant.FAV_SHOP, params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        try {
                            jsonObj = new JSONObject(arg0);
                            // Only a checkHttpResult value of 1 commits the change.
                            if (CheckCallback.checkHttpResult(ShopDetailsActivityV5.this, jsonObj) == 1) {
                                // Two confirmed changes cancel out: favourite then unfavourite
                                // returns isReset to false, so going back sends no RESET_FOLLOW
                                // result.
                                isReset = !isReset;
                                hasFaved = hasFaved ? false : true;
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
     * 获取帖子、评论Fragment
     */
    private void getCommentFragment(){
        // Reuses an existing fragment instance if there is one. It is placed in
        // shopdetails_comment_v2 with the tag "comment", replacing whatever is there. When called
        // from onCreate, strShopName is still null.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(commentFragment == null){
            commentFragment = CommentFragmentV2.newInstanceForShop(shopID, strShopName);
        }
        ft.replace(R.id.shopdetails_comment_v2, commentFragment, "comment");
        ft.commit();
    }

    /**
     * Called with the comment count. A count above zero shows on the footer; zero or below clears
     * the label.
     */
    @Override
    public void CallBack(int iCount) {
        if(iCount > 0){
            common_footer_details_comment_v2.setText(iCount + "");
        }else{
            common_footer_details_comment_v2.setText("");
        }
    }

    /**
     * 开启去那定位功能
     */
    private void startGotoActivity(){
        // Builds a map point from the floor, coordinates and shop name, with the "unknown" string
        // for industry and address. It is passed serialized by asSaveString with request_type 2.
        // Request 1003 pairs with the route branch in onActivityResult.
        Intent intent = new Intent(ShopDetailsActivityV5.this,
                MapNavigationActivity.class);
        MapPoint mapPoint = new MapPoint();
        mapPoint.setFid(strFloorID);
        mapPoint.setIndustry(getResources().getString(R.string.shop_shopdetails_v5_unknown));
        mapPoint.setFloorName(strFloorName);
        mapPoint.setX(ptX);
        mapPoint.setY(ptY);
        mapPoint.setName(strShopName);
        mapPoint.setAddr(getResources().getString(R.string.shop_shopdetails_v5_unknown));
        intent.putExtra("request_type", 2);
        intent.putExtra("map_choosed_point", mapPoint.asSaveString());
        startActivityForResult(intent, 1003);
    }

    /**
     * 开启地图
     */
    private void startMapActivity(){
        // Opens the map on this shop's floor. FLAG_ACTIVITY_CLEAR_TOP closes any activities above
        // an existing MapActivity in the task instead of stacking a second copy.
        Intent intent = new Intent(ShopDetailsActivityV5.this, MapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("sid", shopID);
        intent.putExtra("floor", strFloorID);
        intent.putExtra("strShopName", strShopName);
        intent.putExtra("floorname", strFloorName);
        startActivity(intent);
    }
    
    
    /**
     * Handles returns from the comment and navigation screens, then passes every result to the
     * social SDK's SSO handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The value 10000 is matched against either the request code or the result code. Both
        // comment launches use 10000 as the request code, so returning from either always
        // refreshes the fragment.
        if(10000 == resultCode || 10000 == requestCode){
            if (commentFragment != null) {
                commentFragment.refresh();
            }
        } else if(1003 == resultCode && data != null){
            // When the result code is 1003 and data is present, the map is opened in route mode.
            // The picker's start and stop point strings are forwarded with service_path set to
            // true.
            Intent intent = new Intent(ShopDetailsActivityV5.this,
                    MapActivity.class);
            String start_point = data.getStringExtra("start_point");
            String stop_point = data.getStringExtra("stop_point");
            intent.putExtra("sid", shopID);
            intent.putExtra("floor", strFloorID);
            intent.putExtra("strShopName", strShopName);
            intent.putExtra("floorname", strFloorName);
            intent.putExtra("service_path", true);
            intent.putExtra("start_point", start_point);
            intent.putExtra("stop_point", stop_point);
            Common.println("start_point:" + start_point + ":stop_point:" + stop_point);
            startActivity(intent);
        }
        // This runs for every result. It passes the result to the Umeng SSO handler registered for
        // the request code, if one exists, so a share login started from this page can complete.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
}
