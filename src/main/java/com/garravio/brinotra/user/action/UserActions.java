package com.garravio.brinotra.user.action;

/**
 * Holder for the user action codes. Nothing here maps a code back to a constant, so anything that
 * reads a stored or sent code has to do that lookup itself.
 */
public class UserActions {
    /**
     * 用户操作行为类型
     */
    public static enum UserActionEnum {
        /**
         * Each constant carries a fixed int code, and getValue is the only way to read it. The
         * code is separate from ordinal(), and the declaration order does not follow the codes.
         * For example, MallCardBonusPhotoAddOK(2210) comes before MallCardBonusPosAdd(2204).
         * Compare or persist actions by getValue, never by ordinal() or compareTo, or reordering
         * the list would silently change the meaning. The first digits group actions by feature
         * area: 11xx user account, 21xx–24xx mall card, 31xx activity, 41xx promotion, 61xx–64xx
         * food, 111xx movie, 121xx groupon, 141xx–144xx parking, and so on. The one-digit codes
         * 1–5 sit outside that scheme. The listed codes are all distinct, and a new constant must
         * take an unused number in its group. A reused number would make two actions
         * indistinguishable to whatever consumes the code.
         */
        HomeIndex(1),//打开首页
        RollingScreen(2),//轮播
        Scan(3),//扫描
        ChangeMall(4),//切换商场
        MainActivity(5),//首页
        UserRegeister(1101),//用户注册
        UserLogin(1102),//用户登录
        UserResetPassword(1103),//用户重置密码
        UserFindPwd(1104),//找回密码
        UserLoginOut(1105),//用户注销
        UserRegeisterAdd(1106),//用户注册提交
        UserPhoneBind(1108),//用户绑定手机号码
        UserSexModify(1109),//用户修改性别
        UserNameModify(1110),//用户修改姓名
        UserNickNameModify(1111),//用户修改昵称
        UserPhoneBindBtn(1112),//用户绑定手机号码提交
        UserSexModifyBtn(1113),//用户修改性别提交
        UserNameModifyBtn(1114),//用户修改姓名提交
        UserNickNameModifyBtn(1115),//用户修改昵称提交
        UserSearchVillage(1116),//关联小区
        UserSearchVillageBtn(1117),//关联小区提交
        UserResetPasswordBtn(1118),//用户重置密码提交
        UserLoginBtn(1119),//用户login
        UserFindPwdBtn(1120),//找回密码提交
        UserRegisterAgreement(1121),//会员注册协议
        MallCardBonusHistoryList(2201),//积分历史交易记录
        /**
         * This constant is declared in the 22xx run out of numeric order, between 2201 and 2204.
         * Its code 2210 is still the one that counts.
         */
        MallCardBonusPhotoAddOK(2210),//扫描成功
        MallCardBonusPosAdd(2204),//消费积分
        RecordsConsumption(2205),//消费明细记录
        IntegralPayPwd(2206),//积分支付密码设置
        MallCardBonusHistoryDetail(2208),//积分历史交易记录详情
        MallCardBonusPark(2209),//停车积分
        MallCardPwdModify(2211),//积分支付密码修改
        MallCardConsumptionPoints(2212),//积分消费明细记录
        MallCardGiftList(2301),//会员礼品兑换列表
        MallCardGiftDetail(2302),//会员礼品兑换详情
        MallCardGiftCouponAdd(2303),//会员礼品兑换
        MyMallCardGiftCoupon(2304),//我的会员礼品兑换券
        MyMallCardGiftCouponList(2305),//我的会员礼品兑换券列表
        GiftCouponShared(2306),//兑换券分享
        GiftCouponTab(2307),//我的会员兑换券列表
        MyMallCardGiftCouponRefundAdd(2308),//我的会员礼品兑换券退卷
        MallCardGiftCouponAddBtn(2309),//会员礼品兑换提交
        MallCardDetail(2101),//会员卡详情
        MallCardQrCode(2102),//会员卡二维码
        MallCardActivateCard(2103),//激活会员卡
        MallCardBindCard(2104),//绑定会员卡
        MallCardMemberRight(2105),//会员权益
        MallCardInfo(2106),//会员资料
        MallCardRefresh(2107),//刷新会员卡
        MallCardCustomerManagerInfo(2108),//请完善会员资料
        MallCardActivateCardAdd(2109),//会员卡激活
        MallCardBindCardAdd(2110),//绑定会员卡申请
        MallCardInfoModify(2111),//会员资料修改
        MallCardUpgrade(2112),//如何升级会员卡
        MallCardInfoSupply(2113),//补充资料
        /**
         * This code is 2123 although it sits among 21xx constants near 2113. It is a distinct
         * action from MallCardInfoSupply even though both share the same description.
         */
        MallCardInfoSupplyBtn(2123),//补充资料
        MallCardUnBindCardAdd(2114),//解除绑定会员卡申请
        MallECardAdd(2116),//电子卡申请
        MallRefereeAdd(2117),//填写推荐人手机号码
        MallCardBindCardRe(2118),//找回会员卡号
        MallCardBindCardReBtn(2119),//找回会员卡号
        MallCardCouponList(2120),//优惠券列表
        MallCardActivateAndBind(2121),//您的手机号码已经开通过会员卡
        MallRefereeAddBtn(2122),//填写推荐人手机号码提交
        MallCardInfoAdd(2124),//深度会员资料添加
        MallCardInfoAddBtn(2125),//深度会员资料添加提交
        MallCardBindCardNum(2126),//绑定会员卡
        MallCardBindCardNumBtn(2127),//绑定会员卡提交
        ElectronicCardPackage(2128),//电子卡打包
        MallCardShopLead(2401),//会员商铺打折广告页
        MallCardShopList(2402),//会员商铺列表
        MallCardShopDetail(2403),//会员商铺详情
        ActivityList(3101),//活动列表
        ActivityDetail(3102),//活动详情
        ActivityCouponAdd(3103),//活动申请优惠券
        MyActivityCouponList(3104),//我的活动优惠券列表
        MyActivityCouponDetail(3105),//我的活动优惠券详情
        ActivityTab(3106),//活动我的优惠列表
        ActivityShared(3107),//活动优惠券分享
        ActivityCouponTab(3108),//活动我的优惠列表
        PromotionList(4101),//促销列表
        PromotionDetail(4102),//促销详情
        PromotionCouponAdd(4103),//促销券申请
        PromotionCouponDetail(4104),//促销券完成
        MyPromotionCouponList(4105),//我的促销优惠券列表
        PromotionTab(4106),//促销优惠列表
        PromotionShared(4107),//促销优惠分享
        PromotionCouponTab(4108),//促销优惠券列表
        PromotionSearch(4109),//打开搜索
        MyCenter(5101),//个人中心
        MyInfo(5102),//我的资料
        MyCheckinList(5103),//我的入场券列表
        MyNoticeList(5104),//我的通知列表
        /**
         * This code is 5114, placed next to its list entry MyNoticeList (5104) rather than in
         * numeric order.
         */
        MyNoticeDetail(5114),//我的通知详情
        MyQuestionnaire(5105),//我的问卷调查
        CashCouponList(5107),//礼金券列表
        LotteryCouponList(5108),//我的乐券
        MyRedPackage(5109),//我的红包
        MyCoverChoose(5110),//我的封面
        CheckinCouponList(5111),//我的入场券优惠券列表
        CheckinCouponDetail(5112),//我的入场券优惠券详情
        MyCouponDetail(5113),//我的乐券详情
        MyPromotionAndActivityList(5115),//我的促销和活动列表
        MyPromotionAndActivityDetail(5116),//我的促销和活动详情
        FoodShopList(6101),//餐饮列表
        FoodShopDetail(6102),//餐饮详情
        FoodShared(6103),//餐饮分享
        FoodOrderTab(6104),//餐饮列表
        FoodSearch(6105),//餐饮搜索
        FoodLineUpAdd(6201),//餐饮取号提交
        MyFoodLineUpList(6202),//我的餐饮排号商铺列表
        MyFoodLineUpDetail(6203),//我的餐饮取号详情
        MyFoodLineUpCancel(6204),//我的餐饮取号取消
        FoodLineUpAddBtn(6205),//餐饮取号填写桌号
        FoodLineUpSeatChoose(6206),//餐饮取号桌号选择
        FoodLineUpSeatChooseBtn(6207),//餐饮取号桌号选择提交
        FoodBookAdd(6301),//餐饮预定提交
        MyFoodBookList(6302),//我的餐饮预定商铺列表
        MyFoodBookDetail(6303),//我的餐饮预定详情
        FoodBookCancel(6304),//餐饮预定券取消
        FoodBookAddBtn(6305),//餐饮预定提交
        FoodBookSeatChoose(6306),//桌型选择
        FoodBookSeatChooseBtn(6307),//桌型选择提交
        FoodBookPeopleChoose(6308),//用餐人数选择
        FoodBookPeopleChooseBtn(6309),//用餐人数选择提交
        FoodBookTimeChoose(6310),//用餐时间选择
        FoodBookTimeChooseBtn(6311),//用餐时间选择提交
        FoodMenuCategoryList(6401),//点餐分类商品列表
        FoodMenuFoodList(6402),//点餐商品详情
        FoodMenuAdd(6403),//提交餐饮点餐
        MyFoodMenuList(6404),//我的餐饮点餐商铺列表
        MyFoodMenuDetail(6405),//我的餐饮点餐详情
        MyFoodMenuPrint(6406),//我的餐饮点餐打印成功
        FoodMenuChange(6407),//提交餐饮点餐
        FoodSmart(6408),//智能点餐
        FoodSmartBtn(6409),//智能点餐提交
        FoodMenuAddBtn(6410),//提交餐饮点餐提交
        MyFoodMenuDelete(6411),//删除我的餐饮点餐商铺列表
        GameList(7101),//新秀有奖列表
        GameDetail(7102),//新秀有奖详情
        MyGameAwardsCouponList(7103),//参赛优惠券列表
        MyGameAwardsCouponDetail(7104),//参赛优惠券详情
        GameShared(7105),//新秀有奖分享
        ShopList(8101),//商铺列表
        MyShopFavoriteList(8102),//我的商铺收藏列表
        ShopDetail(8103),//商铺详情
        ShopCommentList(8104),//商铺用户点评列表
        ShopLike(8105),//商铺点赞提交
        ShopComment(8106),//商铺点评
        ShopCommentAdd(8107),//商铺点评提交
        ShopFavoriteAdd(8108),//商铺收藏提交
        ShopMap(8109),//商铺地图
        ShopSearch(8110),//商铺搜索
        ShopDetailShared(8111),//商铺分享
        QRInfo(9101),//扫描二维码
        QRPos(9102),//会员卡POS机扫描
        AppsQRScan(9103),//可用应用扫描
        AppsQRScanOk(9104),//积分扫描成功
        QRExplanation(9105),//今日积分常见问题
        SelfBonus(9106),//自助免费领取优惠券
        QRScanFailed(9107),//停车积分二维码扫描失败
        ScanQRCodeRewardList(9108),//扫码赢奖列表
        PhotoBonusNoCard(9109),//未绑定会员卡或绑定多张会员卡
        MallCardBonusQrAdd(9110),//消费小票提交
        MallCardBonusPhotoAdd(9111),//消费小票拍照
        MallCardBonusQrAddBtn(9112),//小票提交
        MovieCinemaList(11101),//电影院列表
        MovieList(11102),//电影列表
        MovieDetail(11103),//电影详情
        MoviePosterList(11104),//电影海报
        MovieSchedule(11105),//电影排期列表
        MovieSeat(11106),//电影坐位
        MoviePurchaseConfirm(11107),//电影
        MyMovieOrderList(11108),//我的电影票订单列表
        /**
         * This code is 11124, the highest in the movie group, even though it is declared right
         * after 11108.
         */
        MyMovieOrderDetail(11124),//我的电影票订单详情
        MovieOrderPay(11109),//电影在线支付订单
        MoviePayOK(11110),//电影在线支付成功
        MovieShared(11111),//电影资讯分享
        MovieAppraiseList(11112),//电影点评列表
        MovieAppraise(11113),//电影点评
        MovieOrderTab(11114),//电影订单列表
        MoviePayPoints(11115),//打开积分支付
        MoviePayPointsOK(11116),//积分支付
        MovieOrderCancel(11117),//电影订单取消
        MovieLike(11118),//电影影评喜欢
        MovieSeatLock(11119),//电影选择座位失败
        MoviePayByMallCard(11120),//购买电影票点击确认支付
        MoviePayByMallCardBalanceLess(11121),//用户会员卡余额小于支付金额
        MoviePayByMallCardRecharge(11122),//打开会员卡充值页面
        MoviePayByMallCardRechargeBtn(11123),//微信充值成功
        GrouponList(12101),//团购商品列表
        GrouponDetail(12102),//团购商品详情
        GrouponPurchaseConfirm(12103),//生成团购订单
        GrouponOrderAdd(12104),//显示生成订单结果
        GrouponOrderCancel(12105),//团购订单取消
        GrouponOrderPayBtn(12106),//团购订单支付提交
        MyGrouponOrderList(12107),//团购订单列表
        GrouponOrderPayed(12108),//我的团购已付款列表
        GrouponOrderPaying(12109),//我的团购历史列表
        GrouponOrderRepay(12110),//再次支付，即唤起指定支付方式
        MyGrouponCouponList(12111),//我的团购券列表
        GrouponCouponDetail(12112),//团购券详情
        GrouponRefund(12113),//团购退卷
        GrouponRefundAdd(12114),//团购退卷提交
        GrouponAlipay(12115),//支付宝支付
        GrouponAlipayOK(12116),//支付宝支付完成
        GrouponMpPay(12117),//话费支付
        GrouponMpPayOK(12118),//话费支付完成
        GrouponUnionPayControl(12119),//银联支付
        GrouponUnionPayControlOK(12120),//银联支付完成
        GrouponBaiduPay(12121),//百付宝支付
        GrouponBaiduPayOK(12122),//百付宝支付完成
        GrouponShared(12123),//打开分享
        GrouponOrderTab(12124),//团购订单列表
        GrouponPaySuccess(12126),//微信团购支付成功
        GBonusPay(12127),//积分支付请输入密码
        GBonusPaySuccess(12128),//校验密码成功
        GrouponRefundOK(12129),//团购退款成功
        GrouponRefundDetails(12130),//查询退款详情
        GrouponGroupCouponList(12131),//团购券列表
        GrouponGroupCouponDetail(12132),//团购券详情
        GrouponShopList(12133),//打开商户团购列表
        GrouponOrderPay(12134),//团购订单支付
        ProductDetailShared(13101),//房产分享
        ProductOrderTab(13102),//房产订单列表
        ProductPayOk(13104),//微信支付成功
        ProductBonusPay(13105),//积分支付
        ProductBonusPayOk(13106),//积分支付完成
        ProductRefundOk(13107),//房产订单退卷
        ProductRefundDetails(13109),//房产退卷详情
        ProductList(13110),//房产项目列表
        ProductDetail(13111),//房产项目详情
        ProductPay(13112),//房产购买数量选择
        ProductPayBtn(13113),//房产购买数量选择提交
        ProductSubmitOrder(13114),//房产提交订单
        ProductSubmitOrderBtn(13115),//提交订单
        ProductOrderList(13116),//我的房产订单列表
        ProductOrderDetail(13117),//我的房产订单详情
        ProductOrderCouponList(13118),//我的房产已付定金列表
        ProductOrderCouponDetail(13119),//我的房产已付定金详情
        ProductOrderCancel(13120),//房产订单取消
        ProductOrderRefundBtn(13121),//退卷申请
        ParkList(14101),//停车列表
        ParkDetails(14102),//停车详情
        MallParkListView(14103),//商场停车列表
        MallParkDetails(14104),//商场停车详情
        ParkMap(14105),//全局地图
        ParkRememberCarByPhoto(14106),//拍照记车
        ParkRememberCarByPhotoBtn(14107),//拍照记车
        ParkRememberCarByMap(14108),//地图记车
        ParkRememberCarByMapBtn(14109),//地图记车
        ParkRememberCarByCarLot(14110),//车位记车
        ParkRememberCarByCarLotBtn(14111),//车位记车
        ParkDetailOutside(14112),//户外停车详情
        ParkInsideFindCar(14201),//停车记车商场内模式（拍照记车）
        ParkOutsideFindCar(14202),//停车记车户外模式
        ParkOutsideFindCarBtn(14203),//停车记车记录提交
        ParkCarByCarNum(14204),//停车记车车牌记车
        ParkCarByCarNumBtn(14205),//停车记车车牌记车提交
        ParkCarByCarLot(14206),//停车记车车位记车
        ParkCarByCarLotBtn(14207),//停车记车车位记车提交
        ParkCarByMap(14208),//停车记车地图记车
        ParkCarByMapBtn(14209),//停车记车地图记车提交
        ParkPrompt(14210),//停车提示
        ParkOutsideMap(14211),//停车户外模式（地图）
        ParkOutsideEnd(14212),//停车记车户外模式 地图点击导航->转入商场内->点击（已找到车）
        ParkPay(14301),//停车缴费扫描车牌
        ParkPayBtn(14302),//停车缴费扫描车牌提交
        ParkPayType(14303),//苏州停车缴费类型选择
        ParkPayTypeBtn(14304),//苏州停车缴费类型选择提交
        ParkBonusPay(14305),//使用积分支付停车费
        ParkBonusPayOk(14306),//使用积分支付停车费成功
        ParkOrderList(14401),//停车缴费记录
        ParkOrderDetail(14402),//停车缴费详情
        ParkOrderBill(14403),//停车缴费电子发票
        ParkLogGetNewParkLog(14404),//停车刷新数据
        MallHelp(15101),//帮助
        MallQAList(15102),//问答
        MallQAAdd(15103),//提交问答
        MallFeedback(15104),//用户反馈
        MallFeedbackAdd(15105),//用户反馈
        MallAbout(15106),//关于页面
        MallIntroduction(15107),//常用信息
        MallQA(15108),//常见问题
        MallOutMap(15109),//常用信息户外商圈地图
        MallWebsite(15110),//商场网址
        MallWeibo(15111),//常用信息官方微博
        MallCity(15112),//选择城市
        MallIntroductionMap(15113),//常用信息地图
        MallCityMallList(15114),//城市商场列表
        RinkDetail(16101),//查看溜冰详情
        RinkScheduleList(16102),//查看溜冰夜场列表
        MapStartNavigation(17101),//启动导航
        MapStartFollow(17102),//启动跟随
        MapEndNavigation(17103),//结束导航
        MapEndFollow(17104),//点击结束跟随,返回导航
        MapElevatorFirst(17105),//地图优选电梯
        MapEscalatorFirst(17106), //地图优选自动扶梯
        MapStairsFirst(17107),//地图优选楼梯
        Map(17108),//地图
        MapChooseShop(17109),//选择店铺
        MapChooseWhere(17110),//选择起始位置
        GetLocForDetection(17201),//定位失败时，开启定位回报
        MapSearch(17202),//跳转商铺搜索页
        AppShared(19101),//应用分享
        /**
         * This code is 19104 and is declared before More (19102) and Service (19103). Its position
         * has no bearing on the code.
         */
        AppSharedBtn(19104),//实际应用分享点击，并跳转（点击回报）
        More(19102),//更多
        Service(19103),//服务
        MpSubscribe(20101),//添加订阅号
        MpUnsubscribe(20102),//取消订阅号行为
        SignInAlert(21101),//查看所有任务列表
        SignInDetails(21102),//签到系统
        AppStartFirst(22101),//首次启动应用
        SplashPage(22102),//立即进入
        ShowBigPage(22103),//开始进入
        PageNotExist(22104),//未执行操作，但页面不存在
        CommentList(22105),//商铺用户点评列表
        CommentDetail(22106),//商铺点评信息列表
        CommentAdd(22107),//初始化点评窗口
        CommentAddBtn(22108),//点评提交
        WFJMall(22109),//切换到微风系商场
        OneKeyInternet(22110),//一键上网
        MyFavourite(22111),//我的收藏
        IntegralConfirmation(22113),//输入积分兑换密码,验证成功,前进确定使用积分
        ParkPayByWeiXinOk(22114),//微信支付成功
        Search(22115),//全局搜索接口
        AppStart(22201),//点击跳转进入App
        ShowBigPicAdd(22202),//行间图片点击
        OpenUrlByBrowser(22203),//跳转URL
        PhoneCall(22204),//打电话
        VoiceSearch(22205),//语音交互
        ArticleList(23101),//文章列表检索按大类
        ArticleDetail(23102),//文章内容
        /**
         * The semicolon ends the constant list. New constants go before it, each with a unique
         * code.
         */
        MallCardBonusPhotoAddBtn(24101);//拍照

        /**
         * This is set only by the constructor and read by getValue. Nothing in this class changes
         * it after construction.
         */
        private int value;

        /**
         * Enum constructors run once per constant when the enum class is initialised. Each
         * constant's code is therefore fixed for the life of the program.
         */
        UserActionEnum(int value) {
            this.value = value;
        }

        /**
         * Returns the numeric action code, which is what identifies the action outside this enum.
         * Two constants can have descriptions that look alike, such as the plain and Btn variants,
         * yet still differ in this value.
         */
        public int getValue() {
            return value;
        }
    }
}
