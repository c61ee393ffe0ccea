/*
 * Holds one mall's feature switches and text settings. They are read from a JSON object once, in
 * the constructor, and then exposed through getters with no setters, so a changed configuration
 * needs a new instance. An integer flag is on only when its value equals 1; a missing key reads as
 * 0 (off) through optInt, and a missing string reads as the empty string through optString.
 */
package com.garravio.webcore.config;

import android.util.Log;

import com.garravio.webcore.util.Common;

import org.json.JSONObject;

/**
 *  商场配置文件，若有需要可在config文件中添加
 */
public class MallConfig {

	/**
	 * data must not be null, because setConfig dereferences it at once.
	 */
	public MallConfig(JSONObject data) {
		setConfig(data);
	}

	/**
	 * This field has no initializer, but setConfig always assigns it, through optString, before
	 * the constructor returns.
	 */
	private String feedbackphone;
	/**
	 * Field initializers run before the constructor body even though they appear below it, so
	 * setConfig overwrites these false defaults rather than being undone by them.
	 */
	private boolean isPointCheck = false;// 签到
	private boolean isPointQuery = false;// 积分查询

	private boolean isEcard = false;// 快速入口中的电子卡
	private boolean isGroupon = false;// 团购
	private boolean isSale = false;// 特价
	private boolean isFood = false;// 订餐
	private boolean isMovie = false;// 订影票
	private boolean isPointExchange = false;// 积分兑换
	private String checkinUrl = "";// 签到的url
	/**
	 * Read from the "gct" key and returned by getCarMode unchanged.
	 */
	private int charmode = 0;// 积分查询传去的参数charMode
	private boolean isParkPayment = false;// 停车缴费和清空记录
	private boolean isIndoorMap = false;// 商场室内地图
	private boolean isIndoorLocation = false;// 商场室内导航
	private boolean isPointGift = false;// 礼品兑换

	private boolean isGrouponOpen = false;// 超级团作是否有线上支付
	private boolean isProductOpen = false;// 特惠团购是否有线上支付
	private boolean isHaveMapRoute = false;// 是否支持路线导航
	private boolean isModifyCard = false;// 是否支持增值，转储
	private boolean isAppRegisterAndOpenCard = false;// 是否支持客户端注册和开卡
	private boolean isHaveBlock = false;// 是否支持广告弹框
    private boolean isShopWait = false;//店铺是否待上线
    private boolean isFoodWait = false;//美食是否待上线
    private boolean isGrouponWait = false;// 团购是否待上线
    private boolean isParkingWait = false;// 停车缴费是否待上线
    private boolean isVipWait = false;// 会员优惠是否待上线
    private boolean isActivitiesWait = false;// 精彩活动是否待上线
    private boolean isPromotionWait = false;// 商场推广活动是否待上线
    private boolean isSaleWait = false;// 天天特价是否待上线
    private boolean isMovieWait = false;// 观影是否待上线
    private boolean isMapWait = false;// 地图导航是否待上线

	private boolean isAttentionShop = false;// 关注的店铺
	private boolean isUserMessage = false;// 个人消息
	private boolean isMemberPoint = false;// 积分公示接口
	private boolean isGameTickits = false;// 游乐卷接口
	// 华东接入配置
	private boolean isModifyPhone = false;// 修改手机号是否需要短信验证
	/**
	 * Stored as the raw integer; values other than 0 and 1 are not rejected.
	 */
	private int checkInType = 0;// 登录方式，0手机号登录，1会员卡号登录
	private String scanCodeBonusExplain = "";
	private boolean isShowShopComment = false;
	private boolean isShowShopScore = false;
	private boolean isBonusPayParkFee = false;
	private boolean isBonusJoinPayParkFee = false;
	private boolean canModifyPwd = false;

	private boolean isRefer = false;
	private String referUrl = "";
	private boolean isSop = false;
	private String sopnTxt = "";
	private boolean isUseBeacons = false;// 是否启用蓝牙
	private boolean isBluetoothModule = false;// 是否启用蓝牙模块
	private String serviceTel = "";
	private String defaultKeyword = "";
	private String defaultKeywordDesc = "";
	private boolean isShowBerserkActivities = false; // 疯抢活动

	/**
	 * optInt converts numeric strings, so "1" turns a flag on, while 2, "true" or a missing key
	 * all leave it off. For example, {"movie":1,"food":"1","groupon":2} turns on movie and food
	 * only. Each field is read from its own key, and some key names differ from the field names.
	 */
	private void setConfig(JSONObject data) {

		isPointCheck = data.optInt("pointCheck") == 1;
		isPointQuery = data.optInt("pointQuery") == 1;

		isEcard = data.optInt("ecard") == 1;
		isAttentionShop = data.optInt("attentionShop") == 1;
		isUserMessage = data.optInt("userMessage") == 1;
		isMemberPoint = data.optInt("memberPoint") == 1;

		isMovie = data.optInt("movie") == 1;
		isFood = data.optInt("food") == 1;
		isGroupon = data.optInt("groupon") == 1;
		// The sale switch comes from the "product" key, not from a key named "sale".
		isSale = data.optInt("product") == 1;

		isPointExchange = data.optInt("pointExchange") == 1;
		checkinUrl = data.optString("checkinViewUrl");
		charmode = data.optInt("gct");
		isParkPayment = data.optInt("parkpay") == 1;
		// The indoor map and indoor navigation switches come from separate keys, so either can be
		// on without the other.
		isIndoorMap = data.optInt("idm") == 1;

		isIndoorLocation = data.optInt("nv") == 1;
		isPointGift = data.optInt("pointGift") == 1;

		isGrouponOpen = data.optInt("isGrouponOpen") == 1;
		isProductOpen = data.optInt("isProductOpen") == 1;

		isHaveMapRoute = data.optInt("isHaveMapRoute") == 1;
		isModifyCard = data.optInt("modifyCard") == 1;
		isAppRegisterAndOpenCard = data.optInt("registAndOpenCard") == 1;
		isHaveBlock = data.optInt("isHaveBlock") == 1;
		isGameTickits = data.optInt("gameCoupon") == 1;
        // The "wt"-prefixed keys fill the ten not-yet-online flags, one key per feature.
        isShopWait = data.optInt("wtShop")==1;
        isFoodWait = data.optInt("wtFood")==1;
        isGrouponWait = data.optInt("wtGroupon")==1;
        isParkingWait = data.optInt("wtParking")==1;
        isVipWait = data.optInt("wtMember")==1;
        isActivitiesWait = data.optInt("wtActivity")==1;
        isPromotionWait = data.optInt("wtPromotion")==1;
        isSaleWait = data.optInt("wtCheap")==1;
        isMovieWait = data.optInt("wtMovie")==1;
        isMapWait = data.optInt("wtMapNavigation")==1;
		// isModifyPhone is read from the "uam" key.
		isModifyPhone = data.optInt("uam") == 1;
		checkInType = data.optInt("checkinType");
		scanCodeBonusExplain = data.optString("scanCodeBonusExplain");
		isShowShopComment = data.optInt("showShopComment") == 1;
		isShowShopScore = data.optInt("showShopScore") == 1;
		isBonusPayParkFee = data.optInt("bonusPayParkFee") == 1;
		isBonusJoinPayParkFee = data.optInt("bonusJoinPayParkFee") == 1;
		canModifyPwd = data.optInt("appModifyPwd") == 1;
		isRefer = data.optInt("refer") == 1;
		referUrl = data.optString("referUrl");
		isSop = data.optInt("sop") == 1;
		sopnTxt = data.optString("sopn");
		isUseBeacons = data.optInt("isUseBeacons") == 1;
		isBluetoothModule = data.optInt("isBluetoothModule") == 1;
		defaultKeyword = data.optString("defaultKeyword");
		defaultKeywordDesc = data.optString("defaultKeywordDesc");
		serviceTel = data.optString("serviceTel");
		feedbackphone = data.optString("feedbackphone");
		// This logs the feedback phone at debug level each time an instance is built.
		Log.d("tester","feedbackphone:" + feedbackphone);
		// The key "fqj" feeds the switch returned by getIsShowBerserkActivities.
		isShowBerserkActivities = data.optInt("fqj") == 1; // 疯抢活动
	}
    public String getFeedbackphone(){
		return feedbackphone;
	}
	public boolean getRefer() {
		return isRefer;
	}

	public String getReferUrl() {
		return referUrl;
	}

	public boolean getSop() {
		return isSop;
	}

	public String getSopn() {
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
	 * Returns the "gct" value, or 0 when the key is absent.
	 */
	public int getCarMode() {
		return charmode;
	}

	/**
	 * Comes from the "parkpay" key.
	 */
	public boolean getParkPayment() {
		return isParkPayment;
	}

	public boolean getIndoorMap() {
		return isIndoorMap;
	}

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

	/**
	 * Returns the flag parsed from the "modifyCard" key.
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

    public boolean isVipWait() {
        return isVipWait;
    }

    public boolean isActivitiesWait() {
        return isActivitiesWait;
    }

    public boolean isPromotionWait() {
        return isPromotionWait;
    }

    public boolean isSaleWait() {
        return isSaleWait;
    }

    public boolean isMovieWait() {
        return isMovieWait;
    }

    public boolean isMapWait() {
        return isMapWait;
    }

	public boolean isModifyPhone() {
		return isModifyPhone;
	}

	public int getCheckInType() {
		return checkInType;
	}

	public String getScanCodeBonusExplain() {
		return scanCodeBonusExplain;
	}

	public boolean isShowShopComment() {
		return isShowShopComment;
	}

	public boolean isShowShopScore() {
		return isShowShopScore;
	}

	public boolean isBonusPayParkFee() {
		return isBonusPayParkFee;
	}

	public boolean isBonusJoinPayParkFee() {
		return isBonusJoinPayParkFee;
	}

	public boolean canModifyPwd() {
		return canModifyPwd;
	}

	public boolean isUseBeacons() {
		return isUseBeacons;
	}

	/**
	 * Returns the "isBluetoothModule" flag, which is separate from the "isUseBeacons" flag
	 * returned by isUseBeacons.
	 */
	public boolean isBluetooth() {
		return isBluetoothModule;
	}

	public String getDefaultKeyword() {
		return defaultKeyword;
	}

	public String getDefaultKeywordDesc() {
		return defaultKeywordDesc;
	}

	public String getServiceTel() {
		return serviceTel;
	}

	/**
	 * Writes the value through Common.println on every call before returning it.
	 */
	public boolean getIsShowBerserkActivities() {
		Common.println("是否显示示例商场-疯抢活动：" + isShowBerserkActivities);
		return isShowBerserkActivities;
	}
}
