/*
 * Turns a mall configuration JSON object into a fixed set of feature flags, text values and two
 * integer modes, then serves them through plain getters. The constructor logs the object and hands
 * it to setConfig, which assigns every field once; nothing else in the class writes to them
 * afterward. Boolean flags are true only when their key reads as the integer 1, so a missing key,
 * 0, 2 or a non-numeric value all give false, and a missing text key gives an empty string.
 */
package com.garravio.brinotra.config;

import com.garravio.brinotra.util.Common;

import org.json.JSONObject;

public class MallConfig {

	/**
	 * These initial values are all replaced by setConfig during construction, so the JSON decides
	 * every field, not these defaults.
	 */
	private boolean isPointCheck = false;// 积分签到

	private boolean isPointQuery = false;// 积分信息查询

	private boolean isEcard = false;// 电子券信息查询 true显示 false 不显示

	private boolean isGroupon = false;// 展示团购 true显示 false 不显示

	private boolean isSale = false;// 促销 true显示 false 不显示

	private boolean isFood = false;// 美食 true显示 false 不显示

	private boolean isMovie = false;// 电影 true显示 false 不显示

	private boolean isPointExchange = false;// 展示积分兑换

	private String checkinUrl = "";// 签到h5页面链接 ，为空的话表示没有签到页面

	/**
	 * Holds the raw integer of key gct with no range check; a missing key yields 0.
	 */
	private int charmode = 0;// 车位提示窗的样式要见1 隐藏车位管理到前台2 隐藏车位状态显示到首页3 隐藏车位管理到前台和车位状态显示到首页

	private boolean isParkPayment = false;// 停车缴费

	private boolean isIndoorMap = false; // 室内地图 true显示 false 不显示

	private boolean isIndoorLocation = false;// 是否导航

	private boolean isPointGift = false;

	private boolean isGrouponOpen = false;

	private boolean isProductOpen = false;

	private boolean isHaveMapRoute = false;

	private boolean isModifyCard = false;// 是否显示修改资料

	private boolean isAppRegisterAndOpenCard = false;

	private boolean isHaveBlock = false;

	private boolean isShopWait = false;

	private boolean isFoodWait = false;

	private boolean isGrouponWait = false;

	private boolean isParkingWait = false;

	private boolean isVipWait = false;

	private boolean isActivitiesWait = false;

	private boolean isPromotionWait = false;

	private boolean isSaleWait = false;

	private boolean isMovieWait = false;

	private boolean isMapWait = false;

	private boolean isAttentionShop = false;

	private boolean isUserMessage = false;

	private boolean isMemberPoint = false;

	private boolean isGameTickits = false;

	private boolean isModifyPhone = false;// 是否显示修改手机号

	private int checkInType = 0; // //0:原始二维码 1:签到二维码，2优享专利用二维码

	private String scanCodeBonusExplain = "";//扫码赠送积分说明文本

	private boolean isShowShopComment = false;
	
	private boolean isShowShopScore = false;
	
	private boolean isBonusPayParkFee = false;//积分缴纳停车费
	
	private boolean isBonusJoinPayParkFee = false; // 是否是积分参与缴纳停车费

	private boolean canModifyPwd = false; //是否显示修改密码按钮
    
	private boolean isRefer = false; //是否显示品牌ico，0：不显示，1：显示
	
	private String referUrl = ""; //品牌ico,0默认的
	
	private boolean isSop = false; //是否显示首页名称，0:不显示,1：显示
	
	private String sopnTxt = ""; //首页名称,默认为空
	
	private boolean isUseBeacons = false; //是否使用蓝牙Beacon 0:不使用 1使用

	private boolean isBluetoothModule = false; //是否需要打开手机蓝牙，0打开，1不打开
	
	private String serviceTel = ""; //服务电话
	
	private String defaultKeyword = ""; //综合搜索页默认搜索关键字
	
	private String defaultKeywordDesc = ""; ////综合搜索页默认搜索关键字描述
	
	private boolean isShowBerserkActivities = false; //是否显示“活动-火爆狂欢”

	/**
	 * Logs the whole object before parsing; a null argument throws NullPointerException inside
	 * setConfig.
	 */
	public MallConfig(JSONObject jObject) {
		Common.println("MallConfig:"+jObject);
		setConfig(jObject);
	}

	private void setConfig(JSONObject jObject) {
		// Each flag compares optInt with 1: optInt returns 0 for an absent or non-numeric value,
		// while a numeric string such as "1" still counts as 1.
		this.isPointCheck = (jObject.optInt("pointCheck") == 1);
		this.isPointQuery = (jObject.optInt("pointQuery") == 1);
		this.isEcard = (jObject.optInt("ecard") == 1);
		this.isAttentionShop = (jObject.optInt("attentionShop") == 1);
		this.isUserMessage = (jObject.optInt("userMessage") == 1);
		this.isMemberPoint = (jObject.optInt("memberPoint") == 1);
		this.isMovie = (jObject.optInt("movie") == 1);
		this.isFood = (jObject.optInt("food") == 1);
		this.isGroupon = (jObject.optInt("groupon") == 1);
		// isSale is read from the key product, while isProductOpen further down reads its own key
		// isProductOpen.
		this.isSale = (jObject.optInt("product") == 1);
		this.isPointExchange = (jObject.optInt("pointExchange") == 1);
		this.checkinUrl = (jObject.optString("checkinViewUrl"));

		// Short keys map as follows: gct to charmode, parkpay to isParkPayment, idm to isIndoorMap
		// and nv to isIndoorLocation.
		this.charmode = jObject.optInt("gct");
		this.isParkPayment = (jObject.optInt("parkpay") == 1);
		this.isIndoorMap = (jObject.optInt("idm") == 1);
		this.isIndoorLocation = (jObject.optInt("nv") == 1);

		this.isPointGift = (jObject.optInt("pointGift") == 1);
		this.isGrouponOpen = (jObject.optInt("isGrouponOpen") == 1);
		this.isProductOpen = (jObject.optInt("isProductOpen") == 1);
		this.isHaveMapRoute = (jObject.optInt("isHaveMapRoute") == 1);
		this.isModifyCard = (jObject.optInt("modifyCard") == 1);
		this.isAppRegisterAndOpenCard = (jObject.optInt("registAndOpenCard") == 1);
		this.isHaveBlock = (jObject.optInt("isHaveBlock") == 1);
		this.isGameTickits = (jObject.optInt("gameCoupon") == 1);

		// The wait flags come from keys prefixed wt; wtMember feeds isVipWait and wtCheap feeds
		// isSaleWait.
		this.isShopWait = (jObject.optInt("wtShop") == 1);// 　      　商铺等待
		this.isFoodWait = (jObject.optInt("wtFood") == 1);// 　　       美食等待
		this.isGrouponWait = (jObject.optInt("wtGroupon") == 1);//　　  　团购等待
		this.isParkingWait = (jObject.optInt("wtParking") == 1);//　　  　停车等待
		this.isVipWait = (jObject.optInt("wtMember") == 1);//          会员等待
		this.isActivitiesWait = (jObject.optInt("wtActivity") == 1);// 　活动等待
		this.isPromotionWait = (jObject.optInt("wtPromotion") == 1);// 　促销等待
		this.isSaleWait = (jObject.optInt("wtCheap") == 1);//          打折优惠
		this.isMovieWait = (jObject.optInt("wtMovie") == 1);//         电影等待
		this.isMapWait = (jObject.optInt("wtMapNavigation") == 1);//   地图等待

		// isModifyPhone is read from key uam.
		this.isModifyPhone = (jObject.optInt("uam") == 1);
		this.checkInType = jObject.optInt("checkinType");
		this.scanCodeBonusExplain = jObject.optString("scanCodeBonusExplain");
		this.isShowShopComment = (jObject.optInt("showShopComment") == 1);
		this.isShowShopScore = (jObject.optInt("showShopScore") == 1);
		this.isBonusPayParkFee = (jObject.optInt("bonusPayParkFee") == 1);
		this.isBonusJoinPayParkFee = (jObject.optInt("bonusJoinPayParkFee") == 1);
		this.canModifyPwd = (jObject.optInt("appModifyPwd") == 1);
		this.isRefer = (jObject.optInt("refer") == 1);
		this.referUrl = (jObject.optString("referUrl"));
		this.isSop = (jObject.optInt("sop") == 1);
		this.sopnTxt = (jObject.optString("sopn"));
		this.isUseBeacons = (jObject.optInt("isUseBeacons") == 1);
		// isBluetoothModule becomes true only for the value 1, and isBluetooth() returns it
		// unchanged.
		this.isBluetoothModule = (jObject.optInt("isBluetoothModule") == 1);
		
		// Search keyword, its description and the service phone are stored verbatim, each an empty
		// string when its key is missing.
		this.defaultKeyword = jObject.optString("defaultKeyword");
		this.defaultKeywordDesc = jObject.optString("defaultKeywordDesc");
		this.serviceTel = jObject.optString("serviceTel");
		
		// Key fqj drives the flag returned by getIsShowBerserkActivities.
		this.isShowBerserkActivities = (jObject.optInt("fqj") == 1);//是否显示“活动-火爆狂欢”
	}
	
	/**
	 * Returns the flag parsed from key refer; pair it with getReferUrl, whose text is empty when
	 * referUrl is absent.
	 */
	public boolean getRefer(){
		return isRefer;
	}
	
	public String getReferUrl(){
		return referUrl;
	}
	
	/**
	 * getSop and getSopn expose key sop as a flag and key sopn as text, empty when absent.
	 */
	public boolean getSop(){
		return isSop;
	}
	
	public String getSopn(){
		return sopnTxt;
	}

	public boolean getPointCheck() {
		return isPointCheck;
	}

	public boolean getPointQuery() {
		return isPointQuery;
	}

	public boolean getEcard() {
		return isEcard;
	}

	public boolean getAttentionShop() {
		return isAttentionShop;
	}

	public boolean getUserMessage() {
		return isUserMessage;
	}

	public boolean getMemberPoint() {
		return isMemberPoint;
	}

	public boolean getGroupon() {
		return isGroupon;
	}

	/**
	 * Reports the flag read from key product, see setConfig.
	 */
	public boolean getSale() {
		return isSale;
	}

	public boolean getFood() {
		return isFood;
	}

	public boolean getMovie() {
		return isMovie;
	}

	public boolean getPointExchange() {
		return isPointExchange;
	}

	public String getCheckinUrl() {
		return checkinUrl;
	}

	/**
	 * Returns the raw gct integer, so callers must cope with any value, including 0 when the key
	 * was absent.
	 */
	public int getCarMode() {
		return charmode;
	}

	public boolean getParkPayment() {
		return isParkPayment;
	}

	/**
	 * True only when key idm was 1.
	 */
	public boolean getIndoorMap() {
		return isIndoorMap;
	}

	/**
	 * True only when key nv was 1.
	 */
	public boolean getIndoorLocation() {
		return isIndoorLocation;
	}

	public boolean getPointGift() {
		return isPointGift;
	}

	public boolean isGrouponOpen() {
		return isGrouponOpen;
	}

	public boolean isProductOpen() {
		return isProductOpen;
	}

	public boolean isHaveMapRoute() {
		return isHaveMapRoute;
	}

	/*
	 * 是否显示修改资料
	 */
	public boolean isModifyVipCard() {
		return isModifyCard;
	}

	public boolean isAppRegisterAndOpenCard() {
		return isAppRegisterAndOpenCard;
	}

	public boolean isHaveBlock() {
		return isHaveBlock;
	}

	/**
	 * True only when key gameCoupon was 1.
	 */
	public boolean isGameTickits() {
		return isGameTickits;
	}

	public boolean isShopWait() {
		return isShopWait;
	}

	public boolean isFoodWait() {
		return isFoodWait;
	}

	public boolean isGrouponWait() {
		return isGrouponWait;
	}

	public boolean isParkingWait() {
		return isParkingWait;
	}

	/**
	 * Backed by key wtMember.
	 */
	public boolean isVipWait() {
		return isVipWait;
	}

	public boolean isActivitiesWait() {
		return isActivitiesWait;
	}

	public boolean isPromotionWait() {
		return isPromotionWait;
	}

	/**
	 * Backed by key wtCheap.
	 */
	public boolean isSaleWait() {
		return isSaleWait;
	}

	public boolean isMovieWait() {
		return isMovieWait;
	}

	public boolean isMapWait() {
		return isMapWait;
	}

	/**
	 * 是否显示修改手机号
	 * 
	 * @return
	 */
	public boolean isModifyPhone() {
		// Backed by key uam, true only for 1.
		return isModifyPhone;
	}

	/**
	 * //0:原始二维码 1:签到二维码，2优享专利用二维码
	 * 
	 * @return
	 */
	public int getCheckInType() {
		// Raw checkinType integer with no range check, 0 when the key is absent, so values beyond
		// 0 to 2 pass through.
		return checkInType;
	}
	
	public String getScanCodeBonusExplain() {
		return scanCodeBonusExplain;
	}
	
	/**
	 * 是否显示商户评论
	 * @return
	 */
	public boolean isShowShopComment() {
		return isShowShopComment;
	}
	
	/**
	 * 是否显示商铺评分
	 * @return
	 */
	public boolean isShowShopScore() {
		return isShowShopScore;
	}
	
	/**
	 * 是否显示积分缴纳停车费
	 * @return
	 */
	public boolean isBonusPayParkFee() {
		return isBonusPayParkFee;
	}
	
	/**
	 * 是否显示积分缴纳参与
	 * @return
	 */
	public boolean isBonusJoinPayParkFee() {
		return isBonusJoinPayParkFee;
	}
	
	/**
	 * True only when key appModifyPwd was 1.
	 */
	public boolean canModifyPwd(){
		return canModifyPwd;
	}
	
	public boolean isUseBeacons(){
		return isUseBeacons;
	}
	
	/**
	 * Backed by key isBluetoothModule, true only for 1.
	 */
	public boolean isBluetooth() {
		return isBluetoothModule;
	}
	
	public String getDefaultKeyword(){
		return defaultKeyword;
	}
	
	public String getDefaultKeywordDesc(){
		return defaultKeywordDesc;
	}
	
	public String getServiceTel(){
		return serviceTel;
	}
	
	public boolean getIsShowBerserkActivities(){
		// Writes a log line on every call before returning the flag parsed from key fqj.
		Common.println("是否显示示例商场-疯抢活动："+isShowBerserkActivities);
		return isShowBerserkActivities;
	}
}
