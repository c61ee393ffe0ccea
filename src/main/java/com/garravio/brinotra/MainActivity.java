/*
 * Runs the app's main screen: a bottom tab bar built by HomeTab above one FrameLayout per tab.
 * setViewVisibility shows at most one container, and setFragment or setActivityFragment creates
 * that tab's fragment on first use and commits it into the container. onCreate sets up the
 * location libraries and the broadcast receivers, then calls createMainUtil and initInfo; initInfo
 * clears every cached fragment, shows home, rebuilds the tab bar and loads mall info. Home items,
 * push intents, QR results and beacon broadcasts end in startActivityOrFragment or startActivity,
 * which switch to a matching configured tab or else hand the JSON item to StartActivityUtil. The
 * fragment fields act as a cache: setting one to null forces a new instance on the next switch,
 * and login, logout, mall-change and language-change handling all refresh screens this way.
 */
package com.garravio.brinotra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garravio.brinotra.activity.ActivitiesFragment;
import com.garravio.brinotra.activity.ActivitiesMainFragmentV5;
import com.garravio.brinotra.base.BaseFragmentActivityForMain;
import com.garravio.brinotra.config.LocationTypeConfig;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.fragment.WifiInternetFragment;
import com.garravio.brinotra.groupon.GrouponFragment;
import com.garravio.brinotra.home.HomeFragment;
import com.garravio.brinotra.internet.WifiAuthUtil;
import com.garravio.brinotra.language.LanguageControl;
import com.garravio.brinotra.language.LanguageSettingActivity;
import com.garravio.brinotra.mall.MallListActivityV2;
import com.garravio.brinotra.map.MapFragment;
import com.garravio.brinotra.map.MapFragmentV2;
import com.garravio.brinotra.message.MessageActivity;
import com.garravio.brinotra.message.MessageFragment;
import com.garravio.brinotra.message.MessageFragmentV2;
import com.garravio.brinotra.more.MoreFragment;
import com.garravio.brinotra.preferential.PreferentialFragment;
import com.garravio.brinotra.preferential.PreferentialMainFragmentV5;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.shop.ShopListFragment;
import com.garravio.brinotra.user.AccountActivity;
import com.garravio.brinotra.user.UserFragment;
import com.garravio.brinotra.user.UserFragmentV2;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.LetterUtil;
import com.garravio.brinotra.util.MainUtil;
import com.garravio.brinotra.util.MallUtil;
import com.garravio.brinotra.util.SignUtil;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.util.app.XtjUtil;
import com.garravio.brinotra.vipcard.MallVipCardFragmentV2;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.webview.FavoriteWebViewFragment;
import com.garravio.brinotra.webview.MobileMallWebViewFragment;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.webview.ServiceWebViewFragment;
import com.garravio.brinotra.widget.home.HomeTab;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.wxc.TimeFragment;
import com.garravio.brinotra.wxc.XFruitFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivono.sdk.LocationMgr;
import com.brinotra.map.config.AppContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab type values are compared with ==, and the cached fragment fields below decide whether a
 * switch builds a new fragment or only re-shows an existing container. To add a tab, add a
 * container, a field, a getViews lookup, a setViewVisibility case and a setFragment branch.
 */
public class MainActivity extends BaseFragmentActivityForMain {
    /**
     * Reassigned at the start of every setFragment, setActivityFragment and refreshUser call and
     * committed at the end of that same call with commitAllowingStateLoss, so each tab switch is
     * one self-contained transaction.
     */
    private FragmentTransaction ft;
    /**
     * Holds the bottom tab bar; setTabClick empties it and adds the single view returned by
     * HomeTab.initHomeTab.
     */
    private LinearLayout tab;
    /**
     * One container per tab, resolved once in getViews; setViewVisibility sets all seventeen to
     * GONE and then makes the selected one VISIBLE, so the back-key logic can tell which tab is
     * showing from these visibilities alone.
     */
    private FrameLayout homeFra;
    private FrameLayout activitiesFra;
    private FrameLayout preferentialFra;
    private FrameLayout userFra;
    private FrameLayout moreFra;
    private FrameLayout messageFra;
    private FrameLayout vipCardFra;
    private FrameLayout serviceFra;
    private FrameLayout mobileMallFra;
    private FrameLayout shopListFra;
    private FrameLayout mapFra;
    private FrameLayout wifiFra;
    private FrameLayout waitFra;
    private FrameLayout favoriteFra;
    private FrameLayout grouponFra;
    private FrameLayout timeFra;
    private FrameLayout xFruitFra;
    /**
     * Cached tab fragments, each created the first time its tab is shown and reused afterwards.
     * Where two variants exist (old and V5, old and new map, old and new user), ReleaseConfig
     * picks which field is used at switch time, so only one of each pair is normally filled.
     */
    private HomeFragment homeFragment;
    private ActivitiesFragment activityFragment;
    private ActivitiesMainFragmentV5 activityFragmentV5;
    private PreferentialFragment preferentialFragment;
    private PreferentialMainFragmentV5 preferentialFragmentV5;
    private UserFragment userFragment;
    private UserFragmentV2 userFragmentV6;
    private MoreFragment moreFragment;
    private MessageFragment messageFragment;
    private MessageFragmentV2 messageFragmentV2;
    private MallVipCardFragmentV2 vipCardFragment;
    private ServiceWebViewFragment serviceFragment;
    private MobileMallWebViewFragment mobileMallFragment;
    private ShopListFragment shopListFragment;
    private MapFragment mapFragment;
    private MapFragmentV2 mapFragmentV2;
    private WifiInternetFragment wifiFragment;
    private LookingForwardFragment waitFragment;
    private FavoriteWebViewFragment favoriteFragment;
    private GrouponFragment grouponFragment;
    private TimeFragment timeFragment;
    private XFruitFragment xFruitFragment;
    /**
     * Filled from the extras of a result whose code is MapFragment.SHOP_LIST; both start empty and
     * stay empty until such a result arrives.
     */
    private String floorId = "";
    private String floorName = "";
    /**
     * Tab definitions handed over by HomeTab once they load; null until then, and while null
     * startActivityOrFragment does no tab matching and opens every item as a separate screen.
     */
    private JSONArray tabJsonArray;

    /**
     * Tab type values copied from HomeWidgetUtil. setFragment and setViewVisibility compare
     * against these fields, while setTabClick and startActivityOrFragment pass the HomeWidgetUtil
     * constants directly, so each field must keep the value it starts with or those two paths
     * would miss each other.
     */
    public int home = HomeWidgetUtil.TAB_HOME;
    public int preferential = HomeWidgetUtil.TAB_PREFERENTIAL;
    public int activities = HomeWidgetUtil.TAB_ACTIVITIES;
    public int user = HomeWidgetUtil.TAB_USER;
    public int more = HomeWidgetUtil.TAB_MORE;
    public int message = HomeWidgetUtil.TAB_MESSAGE;
    public int vipCard = HomeWidgetUtil.TAB_VIP;
    public int service = HomeWidgetUtil.TAB_SERVICE;
    public int mobileMall = HomeWidgetUtil.TAB_MOBILE_MALL;
    public int shopList = HomeWidgetUtil.TAB_SHOP_LIST;
    public int map = HomeWidgetUtil.TAB_MAP;
    public int wifi = HomeWidgetUtil.TAB_WIFI_INTERNET;
    public int wait = HomeWidgetUtil.TAB_WAIT;
    public int favorite = HomeWidgetUtil.TAB_FAVORITE;
    public int groupon = HomeWidgetUtil.TAB_GROUPON;
    public int park = HomeWidgetUtil.TAB_PARK;
    public int time = HomeWidgetUtil.TAB_TIME;
    public int xFruit = HomeWidgetUtil.TAB_X_FRUIT;

    private MainUtil mainUtil = null;
    /**
     * Static, so other classes can read it and it outlives this instance; setTabClick resets it to
     * false and the tab-load callback sets it to true when the loaded list contains a More tab.
     */
    public static boolean isTabMore = false;
    /**
     * Set by the tab-load callback when the list contains the matching tab. onActivityResult uses
     * isTabUser and isTabVipCard after a login-related result to decide which screen to refresh.
     * setTabClick does not reset these three, so once set they stay true for this instance.
     */
    private boolean isTabUser = false;
    private boolean isTabVipCard = false;
    private boolean isTabWXTime = false;
    /**
     * Set by the sign-success callback in startActivity. The next switch that reuses an existing
     * user fragment clears it and calls getTopCount once, so repeated switches do not refetch.
     */
    private boolean readUserSign = false;
    /**
     * Builds the tab bar, marks the selected tab through selectItem and shows the badge count that
     * getMyState passes to setMyStatus.
     */
    private HomeTab homeTab = new HomeTab();

    private BrinotraBroadcastReceiver mBroadcastReceiver;
    private StartActivityUtil startActivityUtil;

    /**
     * The latest beacon prompt; a new beacon broadcast dismisses it before creating the next one,
     * so only one prompt from this field is open at a time.
     */
    LoadingDialog beaconsDialog;

    /**
     * Created for each QR scan result and kept so that the later result for request 7685 can call
     * openSkyRingWeb on the same instance.
     */
    MultiQRUtil mqu;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        setContentView(R.layout.main_v2);

        // Configures the map context and the location manager with the current mall id, location
        // type and API base before any fragment that could use them is created; onDestroy stops
        // the location server with the same location type.
        AppContext.init(this, Common.getMid(this), "" + Common.checkMall(this), Constant.getApi(), false);
        LocationMgr.getInstance().initConfig(this, "" + Common.getMid(this),
                LocationTypeConfig.getLocationType(this), Constant.getApi(), false);
        AppContext.setLanguage(new LanguageControl(this).getLanguage());
        LocationMgr.getInstance().initLocationServer(this, "" + Common.getMid(this),
                LocationTypeConfig.getLocationType(this));

        // One specific mall id is rewritten to another in the stored mall data. The location setup
        // above was already given the id read before this rewrite.
        if (Common.getMid(this).equals("136")) {
            MallData.setMid(this, "135");
        }

        mainUtil = new MainUtil(this);

        // One receiver instance serves the beacon, login, sign-out and change-mall registrations,
        // so it must exist before the register calls below.
        mBroadcastReceiver = new BrinotraBroadcastReceiver();

        startActivityUtil = new StartActivityUtil(this);

        Receiver receiver = new Receiver();
        receiver.registerBeaconsBoradcastReceiver(this, mBroadcastReceiver);
        registerReceiver();
        registerSignOutReceiver();

        // Change-mall broadcasts are only listened for when checkMall returns 97.
        if (Common.checkMall(this) == 97) {
            registerChangeMallBroadcastReceiver();
        }

        // getViews must run before initInfo, because setFragment, reached from initInfo, changes
        // the visibility of every container it looks up.
        getViews();
        // createMainUtil applies a push's mall before initInfo loads the home; initInfo runs again
        // from the mall-info callback inside createMainUtil, once mall info arrives.
        createMainUtil();
        initInfo();

        // wifiAuth dereferences homeFragment; it is non-null here because initInfo has just shown
        // the home tab. It runs only for mall ids that CydycUtil recognises and for the id "188".
        if (CydycUtil.isCydycByMid(this) || Common.getMid(this).equals("188")) {
            wifiAuth();
        }
    }

    /**
     * Hands the current intent to MainUtil.create together with a listener that reruns initInfo
     * when mall info is ready, so every tab is rebuilt for that mall. Called from onCreate and
     * from onNewIntent when the new intent carries isPush.
     */
    public void createMainUtil() {
        mainUtil.create(getIntent(), new MainUtil.IMallInfoListener() {
            @Override
            public void getMallInfo() {
                initInfo();
            }
        });
    }

    /**
     * Builds a MallConfigDB and reads the stored config on each call, so the result follows the
     * latest save; callers treat null as config not yet loaded.
     */
    private MallConfig getMallConfig() {
        MallConfigDB db = new MallConfigDB(this);
        return db.getMallConfig();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, onResume would keep passing the launch intent to MainUtil.resume and
        // this intent's content would never be acted on.
        setIntent(intent);

        Bundle b = intent.getExtras();
        Common.println("b == " + b);
        if (b != null) {
            // A push first reapplies MainUtil.create, so a push for another mall can rebuild the
            // tabs before the goto flags below switch among them.
            if (b.getBoolean("isPush")) {
                createMainUtil();
            }
            // Missing keys read as false. The flags are applied in order (home, user, time,
            // x-fruit, then VIP), so when several are set the last switch that passes
            // setFragment's login check is the one left visible. Example: gotoHome and gotoUser
            // both true ends on the user tab.
            boolean gotoHome = b.getBoolean("gotoHome");
            boolean gotoUser = b.getBoolean("gotoUser");
            boolean gotoVipCard = b.getBoolean("gotoVipCard");
            boolean gotoWXTime = b.getBoolean("gotoWXTime");
            boolean gotoXFruit = b.getBoolean("gotoXFruit");
            if (gotoHome) {
                setFragment(home, true);
            }
            if (gotoUser) {
                setFragment(user, true);
            }
            if (gotoWXTime) {
                setFragment(time, true);
            }
            if (gotoXFruit) {
                setFragment(xFruit, true);
            }
            if (gotoVipCard) {
                // When the tab bar has a VIP tab, clearing the field makes setFragment build a new
                // card fragment rather than re-show the cached one; without that tab the card
                // screen opens as its own activity.
                if (isTabVipCard) {
                    vipCardFragment = null;
                    setFragment(vipCard, false);
                } else {
                    Intent in = new Intent(this, MallVipCardMainActivity.class);
                    startActivity(in);
                }
            }

            if (gotoWXTime) {
                setFragment(time, true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume the current intent goes to MainUtil.resume, which may open an item
        // through startActivity; the badge count is then refreshed.
        mainUtil.resume(getIntent(), new HomeWidgetUtil.IClickListener() {
            @Override
            public void clickListener(JSONObject jsonObject) {
                startActivity(jsonObject);
            }
        });
        getMyState();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases MainUtil and stops the location server started in onCreate, then unregisters
        // the login and sign-out receivers.
        mainUtil.onDestroy();

        LocationMgr.getInstance().destroyLocationServer(this, LocationTypeConfig.getLocationType(this));

        unLoginReceiver();
        unRegisterSignOutReceiver();
    }

    /**
     * Each helper creates a new Receiver and passes the shared mBroadcastReceiver; Android matches
     * registrations by receiver object, so the helper instance itself need not be kept.
     */
    public void registerReceiver() {
        Receiver receiver = new Receiver();
        receiver.registerBoradcastReceiver(this, mBroadcastReceiver);
    }

    public void registerChangeMallBroadcastReceiver() {
        Receiver receiver = new Receiver();
        receiver.registerChangeMallBroadcastReceiver(this, mBroadcastReceiver);
    }

    public void unLoginReceiver() {
        Receiver receiver = new Receiver();
        receiver.unRegisterBoradcastReceiver(this, mBroadcastReceiver);
    }

    public void registerSignOutReceiver() {
        Receiver receiver = new Receiver();
        receiver.registerSignOutBoradcastReceiver(this, mBroadcastReceiver);
    }

    public void unRegisterSignOutReceiver() {
        Receiver receiver = new Receiver();
        receiver.unRegisterSignOutBoradcastReceiver(this, mBroadcastReceiver);
    }

    public void unRegisterBeaconsBoradcastReceiver() {
        Receiver receiver = new Receiver();
        receiver.unRegisterSignOutBoradcastReceiver(this, mBroadcastReceiver);
    }

    /**
     * Loads mall info through MallUtil with two callbacks. The data callback updates the home
     * fragment's mall name and icon, so homeFragment must be non-null when it fires; initInfo
     * calls this only after showing home. The config callback runs once the config is available.
     */
    public void getMallInfo() {
        MallUtil mallUtil = new MallUtil();
        mallUtil.initMallInfo(this, new MallUtil.IDataLoadCompletedLinstener() {
            @Override
            public void onDataLoadCompleted(JSONObject jsonObject) {

                homeFragment.setMallNameAndIcon();
            }
        }, new MallUtil.MallConfigCompletedLinstener() {
            @Override
            public void onMallConfigCompleted() {
                // When the stored config's check-in type is 1, SignUtil.sign runs straight away
                // with a null second argument.
                MallConfig mallConfig = getMallConfig();
                if (mallConfig.getCheckInType() == 1) {
                    SignUtil.sign(MainActivity.this, null);
                }
                // A push that waited for its mall's info and config opens now.
                mainUtil.resume(getIntent(), new HomeWidgetUtil.IClickListener() {
                    @Override
                    public void clickListener(JSONObject jsonObject) {
                        startActivity(jsonObject);
                    }
                });
            }
        });
    }

    /**
     * Looks up every tab container once in the main_v2 layout; each field name must correspond to
     * a container that setViewVisibility and setFragment use for the same tab type.
     */
    private void getViews() {
        tab = (LinearLayout) findViewById(R.id.home_tab);
        homeFra = (FrameLayout) findViewById(R.id.main_home);
        preferentialFra = (FrameLayout) findViewById(R.id.main_preferential);
        activitiesFra = (FrameLayout) findViewById(R.id.main_activity);
        userFra = (FrameLayout) findViewById(R.id.main_user);
        moreFra = (FrameLayout) findViewById(R.id.main_more);
        messageFra = (FrameLayout) findViewById(R.id.main_message);
        vipCardFra = (FrameLayout) findViewById(R.id.main_card);
        serviceFra = (FrameLayout) findViewById(R.id.main_service);
        mobileMallFra = (FrameLayout) findViewById(R.id.main_mobile_mall);
        shopListFra = (FrameLayout) findViewById(R.id.main_shop_list);
        mapFra = (FrameLayout) findViewById(R.id.main_map);
        wifiFra = (FrameLayout) findViewById(R.id.main_wifi);
        waitFra = (FrameLayout) findViewById(R.id.main_wait);
        favoriteFra = (FrameLayout) findViewById(R.id.main_favorite);
        grouponFra = (FrameLayout) findViewById(R.id.main_groupon);
        timeFra = (FrameLayout) findViewById(R.id.main_time);
        xFruitFra = (FrameLayout) findViewById(R.id.main_x_fruit);
    }

    private void initInfo() {
        // Clearing the cache means the next switch to any of these tabs builds a new fragment for
        // the current mall or language instead of showing one made for the previous state.
        homeFragment = null;
        moreFragment = null;
        userFragment = null;
        userFragmentV6 = null;
        preferentialFragmentV5 = null;
        preferentialFragment = null;
        activityFragmentV5 = null;
        activityFragment = null;
        messageFragment = null;
        messageFragmentV2 = null;
        vipCardFragment = null;
        serviceFragment = null;
        mobileMallFragment = null;
        mapFragment = null;
        mapFragmentV2 = null;
        shopListFragment = null;
        wifiFragment = null;
        waitFragment = null;
        favoriteFragment = null;
        timeFragment = null;
        xFruitFragment = null;

        // Home must be shown before getMallInfo, whose data callback calls into homeFragment;
        // setTabClick then rebuilds the bar, whose items also depend on the current mall.
        setFragment(home, false);

        setTabClick();

        getMallInfo();
    }

    /**
     * With a stored token, posts an empty form to GET_V3_COUNT and sets the badge from the
     * response's unc field; with no token, sets the badge to 0. Example: {"unc":3} sets 3, and a
     * response without unc sets optInt's default of 0.
     */
    public void getMyState() {
        String userToken = UserData.getUserToken(this);
        if (userToken != null && !"".equals(userToken)) {
            Map<String, String> map = new HashMap<String, String>();
            WebAPI.getInstance(this).requestPost(Constant.GET_V3_COUNT, map, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Common.println(response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int unc = json.optInt("unc");
                        homeTab.setMyStatus(unc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures only log the HTTP status when a network response exists; the badge
                    // is left unchanged.
                    if (error.networkResponse != null) {
                        Common.println("error.networkResponse:" + error.networkResponse.statusCode);
                    }
                }
            });
        } else {
            homeTab.setMyStatus(0);
        }
    }

    // 生成底部tabFra的点击事件
    private void setTabClick() {
        // Rebuilding clears the old bar and isTabMore first, so a list loaded for a previous mall
        // or language cannot leave a stale More flag; the load callback below sets the flags again
        // for the new list.
        tab.removeAllViews();
        isTabMore = false;

        tab.addView(homeTab.initHomeTab(this, new HomeWidgetUtil.IClickListener() {

            @Override
            public void clickListener(JSONObject jsonObject) {

                // The item's t field carries the tab type. Tabs that depend on mall data
                // (preferential, activities, VIP, shop list, map, groupon) first require both a
                // stored config and stored mall info; if either is missing a toast is shown and
                // the current tab stays. When the config marks the feature as waiting,
                // startWaitActivity opens the waiting screen instead of the tab.
                int type = jsonObject.optInt("t");
                if (type == HomeWidgetUtil.TAB_HOME) {
                    setFragment(home, false);
                } else if (type == HomeWidgetUtil.TAB_PREFERENTIAL) {
                    if (getMallConfig() == null
                            || new MallInfoDB(MainActivity.this).getMallInfo() == null) {
                        Toast.makeText(
                                MainActivity.this,
                                MainActivity.this.getResources().getString(
                                        R.string.mainActivity_not_complete_config),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (getMallConfig().isPromotionWait()) {
                        startWaitActivity(HomeWidgetUtil.PREFERENTIAL_LIST);
                    } else {
                        setFragment(preferential, false);
                    }
                } else if (type == HomeWidgetUtil.TAB_ACTIVITIES) {
                    if (getMallConfig() == null
                            || new MallInfoDB(MainActivity.this).getMallInfo() == null) {
                        Toast.makeText(
                                MainActivity.this,
                                MainActivity.this.getResources().getString(
                                        R.string.mainActivity_not_complete_config),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (getMallConfig().isActivitiesWait()) {
                        startWaitActivity(HomeWidgetUtil.ACTIVITIES_LIST);
                    } else {
                        setFragment(activities, false);
                    }
                } else if (type == HomeWidgetUtil.TAB_USER) {
                    // Among tab clicks only the user tab passes true; the flag matters only for
                    // the user type, where it turns on the navigation report and the fragmentName
                    // update.
                    setFragment(user, true);
                } else if (type == HomeWidgetUtil.TAB_MORE) {
                    setFragment(more, false);
                } else if (type == HomeWidgetUtil.TAB_MESSAGE) {
                    setFragment(message, false);
                } else if (type == HomeWidgetUtil.TAB_WIFI_INTERNET) {
                    setFragment(wifi, false);
                } else if (type == HomeWidgetUtil.TAB_FAVORITE) {
                    setFragment(favorite, false);
                } else if (type == HomeWidgetUtil.TAB_VIP) {
                    if (getMallConfig() == null
                            || new MallInfoDB(MainActivity.this).getMallInfo() == null) {
                        Toast.makeText(
                                MainActivity.this,
                                MainActivity.this.getResources().getString(
                                        R.string.mainActivity_not_complete_config),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (getMallConfig().isVipWait()) {
                        startWaitActivity(HomeWidgetUtil.VIP_CARD);
                    } else {
                        setFragment(vipCard, false);
                    }
                } else if (type == HomeWidgetUtil.TAB_SERVICE) {
                    setFragment(service, false);
                } else if (type == HomeWidgetUtil.TAB_MOBILE_MALL) {
                    // When checkMall returns 89, an item without a weburl shows the waiting tab
                    // instead of the mobile-mall tab; other malls open the mobile-mall tab
                    // regardless of weburl.
                    if (Common.checkMall(MainActivity.this) == 89) {
                        Common.println("json == " + jsonObject);
                        String weburl = jsonObject.optString("weburl");
                        if (TextUtils.isEmpty(weburl)) {
                            setFragment(wait, false);
                        } else {
                            setFragment(mobileMall, false);
                        }
                    } else {
                        setFragment(mobileMall, false);
                    }
                } else if (type == HomeWidgetUtil.TAB_SHOP_LIST) {
                    if (getMallConfig() == null
                            || new MallInfoDB(MainActivity.this).getMallInfo() == null) {
                        Toast.makeText(
                                MainActivity.this,
                                MainActivity.this.getResources().getString(
                                        R.string.mainActivity_not_complete_config),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (getMallConfig().isShopWait()) {
                        startWaitActivity(HomeWidgetUtil.SHOP_LIST);
                    } else {
                        setFragment(shopList, false);
                    }
                } else if (type == HomeWidgetUtil.TAB_MAP) {
                    if (getMallConfig() == null
                            || new MallInfoDB(MainActivity.this).getMallInfo() == null) {
                        Toast.makeText(
                                MainActivity.this,
                                MainActivity.this.getResources().getString(
                                        R.string.mainActivity_not_complete_config),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (getMallConfig().isMapWait()) {
                        startWaitActivity(HomeWidgetUtil.MAP);
                    } else {
                        setFragment(map, false);
                    }
                } else if (type == HomeWidgetUtil.TAB_GROUPON) {
                    if (getMallConfig() == null
                            || new MallInfoDB(MainActivity.this).getMallInfo() == null) {
                        Toast.makeText(
                                MainActivity.this,
                                MainActivity.this.getResources().getString(
                                        R.string.mainActivity_not_complete_config),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    setFragment(groupon, false);
                } else if (type == HomeWidgetUtil.TAB_PARK) {
                    // Park has no tab container; the click becomes a PARK_LIST item opened as its
                    // own screen through StartActivityUtil, and the visible tab does not change.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("type", HomeWidgetUtil.PARK_LIST);
                        startActivity(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (type == HomeWidgetUtil.TAB_TIME) {
                    setFragment(time, false);
                } else if (type == HomeWidgetUtil.TAB_X_FRUIT) {
                    setFragment(xFruit, false);
                }
            }
        }, new HomeTab.IDataLoadCompletedLinstener() {

            @Override
            public void onDataLoadCompleted(JSONArray jsonArray) {
                tabJsonArray = jsonArray;
                if (tabJsonArray != null) {
                    for (int i = 0; i < tabJsonArray.length(); i++) {
                        JSONObject tabJsonObject = tabJsonArray.optJSONObject(i);
                        if (tabJsonObject.optInt("t") == HomeWidgetUtil.TAB_MORE) {
                            isTabMore = true;
                        }
                        if (tabJsonObject.optInt("t") == HomeWidgetUtil.TAB_USER) {
                            isTabUser = true;
                        }
                        if (tabJsonObject.optInt("t") == HomeWidgetUtil.TAB_VIP) {
                            isTabVipCard = true;
                        }
                        if (tabJsonObject.optInt("t") == HomeWidgetUtil.TAB_TIME) {
                            isTabWXTime = true;
                        }
                    }
                }
            }
        }));
    }

    /**
     * Rebuilds or refreshes the user tab without changing which container is visible and without
     * reporting navigation. Callers null the user fragment first to get a new instance; when it
     * already exists, only a pending readUserSign is consumed through getTopCount. The transaction
     * is committed even when nothing was added to it.
     */
    private void refreshUser(){
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();

        if (ReleaseConfig.isNewMy(this)) {// 新我的
            if (userFragmentV6 == null) {
                userFragmentV6 = new UserFragmentV2();
                ft.replace(R.id.main_user, userFragmentV6, "" + user);
            } else {
                if(readUserSign){
                    readUserSign = false;
                    userFragmentV6.getTopCount();
                }
            }
        } else {// 我的
            if (userFragment == null) {
                userFragment = new UserFragment();
                ft.replace(R.id.main_user, userFragment, "" + user);
            }else{
                if(readUserSign){
                    readUserSign = false;
                    userFragment.getTopCount();
                }
            }
        }

        ft.commitAllowingStateLoss();
    }

    /**
     * Shows the preferential or activities tab and also forwards cid and scid: a new V5 fragment
     * receives them as arguments, and an existing one is told setItemSelected(cid, scid). The
     * old-style fragments do not receive them, and other types only change visibility and commit
     * an empty transaction.
     */
    public void setActivityFragment(int type, int cid, int scid) {
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();

        setViewVisibility(type);

        if (type == preferential) {// 惠民活动
            if (ReleaseConfig.isOldPreferential(this)) {// 非V5活动
                if (preferentialFragment == null) {
                    preferentialFragment = new PreferentialFragment();
                    ft.replace(R.id.main_preferential, preferentialFragment, "" + preferential);
                }

                Common.uploadGoForward(this, preferentialFragment.getClass().toString()
                        .replace("class ", ""));
                // fragmentName is declared in the base class. Each tab branch stores the class
                // name with the "class " prefix removed, for example
                // "com.garravio.brinotra.home.HomeFragment".
                fragmentName = preferentialFragment.getClass().toString()
                        .replace("class ", "");

            } else {// V5活动
                if (preferentialFragmentV5 == null) {
                    preferentialFragmentV5 = new PreferentialMainFragmentV5(false, this);
                    // Arguments are attached before replace, so the new fragment has cid and scid
                    // from its first lifecycle call; on reuse the else branch passes them directly
                    // instead.
                    Bundle bundle = new Bundle();
                    bundle.putInt("cid", cid);
                    bundle.putInt("scid", scid);
                    preferentialFragmentV5.setArguments(bundle);
                    ft.replace(R.id.main_preferential, preferentialFragmentV5,
                            "" + preferential);
                } else {
                    preferentialFragmentV5.setItemSelected(cid, scid);
                }

                Common.uploadGoForward(this, preferentialFragmentV5.getClass()
                        .toString().replace("class ", ""));
                fragmentName = preferentialFragmentV5.getClass().toString()
                        .replace("class ", "");
            }
        } else if (type == activities) {// 优惠活动
            if (ReleaseConfig.isOldActivity(this)) {// 非V5活动
                if (activityFragment == null) {
                    activityFragment = new ActivitiesFragment();
                    ft.replace(R.id.main_activity, activityFragment, "" + activities);
                }

                Common.uploadGoForward(this, activityFragment.getClass().toString()
                        .replace("class ", ""));
                fragmentName = activityFragment.getClass().toString()
                        .replace("class ", "");

            } else {// V5活动
                if (activityFragmentV5 == null) {
                    activityFragmentV5 = new ActivitiesMainFragmentV5(false, this);
                    Bundle bundle = new Bundle();
                    bundle.putInt("cid", cid);
                    bundle.putInt("scid", scid);
                    activityFragmentV5.setArguments(bundle);
                    ft.replace(R.id.main_activity, activityFragmentV5, "" + activities);
                } else {
                    activityFragmentV5.setItemSelected(cid, scid);
                }

                Common.uploadGoForward(this, activityFragmentV5.getClass().toString()
                        .replace("class ", ""));
                fragmentName = activityFragmentV5.getClass().toString()
                        .replace("class ", "");
            }

        }

        ft.commitAllowingStateLoss();

    }

    /**
     * Shows the tab for type, builds its fragment on first use, reports the switch through
     * Common.uploadGoForward and records fragmentName. VIP, message, time and x-fruit return
     * before any change when the user is not logged in, so the previous tab stays visible and
     * selected.
     */
    public void setFragment(int type, boolean uploadUserFragment) {
        if ((type == HomeWidgetUtil.TAB_VIP || type == HomeWidgetUtil.TAB_MESSAGE
                || type == HomeWidgetUtil.TAB_TIME || type == HomeWidgetUtil.TAB_X_FRUIT)
                && !UserUtil.isLogin(this)) {
            return;
        }
        Common.println("type ==== " + type);
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();

        // The tab highlight and container visibility change before the fragment is created; the
        // replace below fills the now-visible container when the transaction commits.
        setViewVisibility(type);

        if (type == home) {// 首页
            if (homeFragment == null) {
                // Home receives three callbacks: item clicks go to startActivityOrFragment (null
                // items are dropped), the mall button opens the mall list for the stored city with
                // request code 500, and the scan button opens CaptureActivity with request code
                // 1234. onActivityResult handles their results by result code.
                homeFragment = new HomeFragment(new HomeFragment.IStartItem() {

                    @Override
                    public void startItem(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            startActivityOrFragment(jsonObject);
                        }
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, MallListActivityV2.class);
                        Common.println("startActivity:" + MallData.getCity(MainActivity.this));
                        intent.putExtra("city", MallData.getCity(MainActivity.this));
                        startActivityForResult(intent, 500);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                        startActivityForResult(intent, 1234);
                    }
                });
                // Fragment tags are the tab value turned into text, while groupon, time and
                // x-fruit use fixed names; they do not affect which fragment is reused, since
                // reuse is decided by the cached fields.
                ft.replace(R.id.main_home, homeFragment, "" + home);
            }

            Common.uploadGoForward(this, homeFragment.getClass().toString()
                    .replace("class ", ""));
            fragmentName = homeFragment.getClass().toString()
                    .replace("class ", "");

        } else if (type == preferential) {// 惠民活动
            if (ReleaseConfig.isOldPreferential(this)) {// 非V5活动
                if (preferentialFragment == null) {
                    preferentialFragment = new PreferentialFragment();
                    ft.replace(R.id.main_preferential, preferentialFragment, "" + preferential);
                }

                Common.uploadGoForward(this, preferentialFragment.getClass().toString()
                        .replace("class ", ""));
                fragmentName = preferentialFragment.getClass().toString()
                        .replace("class ", "");

            } else {// V5活动
                if (preferentialFragmentV5 == null) {
                    preferentialFragmentV5 = new PreferentialMainFragmentV5(false, this);
                    ft.replace(R.id.main_preferential, preferentialFragmentV5, "" + preferential);
                }

                Common.uploadGoForward(this, preferentialFragmentV5.getClass().toString()
                        .replace("class ", ""));
                fragmentName = preferentialFragmentV5.getClass().toString()
                        .replace("class ", "");
            }
        } else if (type == activities) {// 优惠活动
            if (ReleaseConfig.isOldActivity(this)) {// 非V5活动
                if (activityFragment == null) {
                    activityFragment = new ActivitiesFragment();
                    ft.replace(R.id.main_activity, activityFragment, "" + activities);
                }

                Common.uploadGoForward(this, activityFragment.getClass().toString()
                        .replace("class ", ""));
                fragmentName = activityFragment.getClass().toString()
                        .replace("class ", "");

            } else {// V5活动
                if (activityFragmentV5 == null) {
                    activityFragmentV5 = new ActivitiesMainFragmentV5(false, this);
                    ft.replace(R.id.main_activity, activityFragmentV5, "" + activities);
                }

                Common.uploadGoForward(this, activityFragmentV5.getClass().toString()
                        .replace("class ", ""));
                fragmentName = activityFragmentV5.getClass().toString()
                        .replace("class ", "");
            }
        } else if (type == user) {// 我的
            if (ReleaseConfig.isNewMy(this)) {// 新我的
                if (userFragmentV6 == null) {
                    userFragmentV6 = new UserFragmentV2();
                    ft.replace(R.id.main_user, userFragmentV6, "" + user);
                } else {
                    if(readUserSign){
                        readUserSign = false;
                        userFragmentV6.getTopCount();
                    }
                }

                // When false, the user fragment is still shown or created but no navigation report
                // is sent and fragmentName keeps the previous tab's class name.
                if (uploadUserFragment) {
                    Common.uploadGoForward(this, userFragmentV6.getClass().toString()
                            .replace("class ", ""));
                    fragmentName = userFragmentV6.getClass().toString()
                            .replace("class ", "");
                }
            } else {// 我的
                if (userFragment == null) {
                    userFragment = new UserFragment();
                    ft.replace(R.id.main_user, userFragment, "" + user);
                }else{
                    if(readUserSign){
                        readUserSign = false;
                        userFragment.getTopCount();
                    }
                }

                if (uploadUserFragment) {
                    Common.uploadGoForward(this, userFragment.getClass().toString()
                            .replace("class ", ""));
                    fragmentName = userFragment.getClass().toString()
                            .replace("class ", "");
                }
            }
        } else if (type == more) {// 设置
            Common.println("============== onClick moreFragment: " + moreFragment
                    + ", MessageFragmentV2.isMsgChanged: " + MessageFragmentV2.isMsgChanged);
            // A message change recorded by MessageFragmentV2 forces a new MoreFragment here and is
            // then cleared.
            if (MessageFragmentV2.isMsgChanged) {
                moreFragment = null;
                MessageFragmentV2.isMsgChanged = false;
            }
            if (moreFragment == null) {
                moreFragment = new MoreFragment();
                ft.replace(R.id.main_more, moreFragment, "" + more);
            }

            Common.uploadGoForward(this, moreFragment.getClass().toString()
                    .replace("class ", ""));
            fragmentName = moreFragment.getClass().toString().replace("class ", "");
        } else if (type == message) {// 消息
            Common.println("============== onClick messageFragmentV2: " + messageFragmentV2
                    + ", MessageFragmentV2.isMsgChanged: " + MessageFragmentV2.isMsgChanged);
            // The same message-change flag forces a new message fragment and is cleared here as
            // well.
            if (MessageFragmentV2.isMsgChanged) {
                messageFragmentV2 = null;
                MessageFragmentV2.isMsgChanged = false;
            }
            if (messageFragmentV2 == null) {
                messageFragmentV2 = new MessageFragmentV2(false);
                ft.replace(R.id.main_message, messageFragmentV2, "" + message);
            }

            Common.uploadGoForward(this, messageFragmentV2.getClass().toString()
                    .replace("class ", ""));
            fragmentName = messageFragmentV2.getClass().toString()
                    .replace("class ", "");
        } else if (type == vipCard) {// vip卡
            if (vipCardFragment == null) {
                // Created with false, -1 and null, then reused until onNewIntent's VIP request, a
                // login-related activity result or initInfo clears the field.
                vipCardFragment = new MallVipCardFragmentV2(false, -1, null);

                ft.replace(R.id.main_card, vipCardFragment, "" + vipCard);
            }

            Common.uploadGoForward(this, vipCardFragment.getClass().toString()
                    .replace("class ", ""));
            fragmentName = vipCardFragment.getClass().toString()
                    .replace("class ", "");
        } else if (type == service) {// 服务
            if (serviceFragment == null) {
                serviceFragment = new ServiceWebViewFragment();
                ft.replace(R.id.main_service, serviceFragment, "" + service);
            }

            Common.uploadGoForward(this, serviceFragment.getClass().toString()
                    .replace("class ", ""));
            fragmentName = serviceFragment.getClass().toString()
                    .replace("class ", "");
        } else if (type == mobileMall) {// 微商城
            if (mobileMallFragment == null) {
                mobileMallFragment = new MobileMallWebViewFragment();
                ft.replace(R.id.main_mobile_mall, mobileMallFragment, "" + mobileMall);
            }

            Common.uploadGoForward(this, mobileMallFragment.getClass().toString()
                    .replace("class ", ""));
            fragmentName = mobileMallFragment.getClass().toString()
                    .replace("class ", "");
        } else if (type == shopList) {// 商铺列表
            if (shopListFragment == null) {
                shopListFragment = new ShopListFragment(false, this);
                ft.replace(R.id.main_shop_list, shopListFragment, "" + shopList);
            }

            Common.uploadGoForward(this, shopListFragment.getClass().toString()
                    .replace("class ", ""));
            fragmentName = shopListFragment.getClass().toString()
                    .replace("class ", "");
        } else if (type == map) {// 地图
            // ReleaseConfig is checked on each switch. The new map gets the mall id and isShowBack
            // false as arguments; the old map takes the mall id and false in its constructor.
            if (ReleaseConfig.isOldMap(this)) { // 非新版本地图
                if (mapFragment == null) {
                    mapFragment = new MapFragment(Common.getMid(this), false);
                    ft.replace(R.id.main_map, mapFragment, "" + map);
                }

                Common.uploadGoForward(this, mapFragment.getClass().toString()
                        .replace("class ", ""));
                fragmentName = mapFragment.getClass().toString()
                        .replace("class ", "");
            } else {// 新版本地图
                if (mapFragmentV2 == null) {
                    mapFragmentV2 = new MapFragmentV2();
                    Bundle bundle = new Bundle();
                    bundle.putString("mid", Common.getMid(this));
                    bundle.putBoolean("isShowBack", false);
                    mapFragmentV2.setArguments(bundle);
                    ft.replace(R.id.main_map, mapFragmentV2, "" + map);
                }

                Common.uploadGoForward(this, mapFragmentV2.getClass().toString()
                        .replace("class ", ""));
                fragmentName = mapFragmentV2.getClass().toString()
                        .replace("class ", "");
            }
        } else if (type == wait) {// 期待
            if (waitFragment == null) {
                waitFragment = new LookingForwardFragment();
                ft.replace(R.id.main_wait, waitFragment, "" + wait);
            }

            Common.uploadGoForward(this, waitFragment.getClass().toString()
                    .replace("class ", ""));
            fragmentName = waitFragment.getClass().toString()
                    .replace("class ", "");
        } else if (type == wifi) {// wifi
            if (wifiFragment == null) {
                // Items tapped inside the wifi tab take the same path as home items, so they can
                // also switch tabs.
                wifiFragment = new WifiInternetFragment(new WifiInternetFragment.IStartItem() {

                    @Override
                    public void startItem(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            startActivityOrFragment(jsonObject);
                        }
                    }
                });
                ft.replace(R.id.main_wifi, wifiFragment, "" + wifi);
            }

            Common.uploadGoForward(this, wifiFragment.getClass().toString()
                    .replace("class ", ""));
            fragmentName = wifiFragment.getClass().toString()
                    .replace("class ", "");
        } else if (type == favorite) {// 收藏
            if (favoriteFragment == null) {
                favoriteFragment = new FavoriteWebViewFragment();
                ft.replace(R.id.main_favorite, favoriteFragment, "" + favorite);
            }

            Common.uploadGoForward(this, favoriteFragment.getClass().toString()
                    .replace("class ", ""));
            fragmentName = favoriteFragment.getClass().toString()
                    .replace("class ", "");
        } else if (type == groupon) {// 团购
            if (grouponFragment == null) {
                grouponFragment = new GrouponFragment();
                ft.replace(R.id.main_groupon, grouponFragment, "groupon");
            }

            Common.uploadGoForward(this, grouponFragment.getClass().toString()
                    .replace("class ", ""));
            fragmentName = grouponFragment.getClass().toString()
                    .replace("class ", "");
        } else if (type == time) {// 时刻
            if (timeFragment == null) {
                timeFragment = new TimeFragment();
                ft.replace(R.id.main_time, timeFragment, "time");
            }

            Common.uploadGoForward(this, timeFragment.getClass().toString()
                    .replace("class ", ""));
            fragmentName = timeFragment.getClass().toString()
                    .replace("class ", "");
        } else if (type == xFruit) {
            if (xFruitFragment == null) {
                xFruitFragment = new XFruitFragment();
                ft.replace(R.id.main_x_fruit, xFruitFragment, "xFruit");
            }

            Common.uploadGoForward(this, xFruitFragment.getClass().toString()
                    .replace("class ", ""));
            fragmentName = xFruitFragment.getClass().toString()
                    .replace("class ", "");
        }

        // One commit per call. commitAllowingStateLoss lets switches triggered from broadcasts and
        // activity results run even after state has been saved; such a change may be lost if the
        // activity is later recreated from saved state.
        ft.commitAllowingStateLoss();

    }

    private void setViewVisibility(int type) {
        // Marks the tab as selected in the bar, hides all seventeen containers, then shows the one
        // matching type; a type without a container would leave every container hidden.
        homeTab.selectItem(type);

        homeFra.setVisibility(View.GONE);
        preferentialFra.setVisibility(View.GONE);
        activitiesFra.setVisibility(View.GONE);
        userFra.setVisibility(View.GONE);
        moreFra.setVisibility(View.GONE);
        messageFra.setVisibility(View.GONE);
        vipCardFra.setVisibility(View.GONE);
        serviceFra.setVisibility(View.GONE);
        mobileMallFra.setVisibility(View.GONE);
        shopListFra.setVisibility(View.GONE);
        mapFra.setVisibility(View.GONE);
        wifiFra.setVisibility(View.GONE);
        waitFra.setVisibility(View.GONE);
        favoriteFra.setVisibility(View.GONE);
        grouponFra.setVisibility(View.GONE);
        timeFra.setVisibility(View.GONE);
        xFruitFra.setVisibility(View.GONE);

        if (type == home) {
            homeFra.setVisibility(View.VISIBLE);
        } else if (type == preferential) {
            preferentialFra.setVisibility(View.VISIBLE);
        } else if (type == activities) {
            activitiesFra.setVisibility(View.VISIBLE);
        } else if (type == user) {
            userFra.setVisibility(View.VISIBLE);
        } else if (type == more) {
            moreFra.setVisibility(View.VISIBLE);
        } else if (type == message) {
            messageFra.setVisibility(View.VISIBLE);
        } else if (type == vipCard) {
            vipCardFra.setVisibility(View.VISIBLE);
        } else if (type == service) {
            serviceFra.setVisibility(View.VISIBLE);
        } else if (type == mobileMall) {
            mobileMallFra.setVisibility(View.VISIBLE);
        } else if (type == shopList) {
            shopListFra.setVisibility(View.VISIBLE);
        } else if (type == map) {
            mapFra.setVisibility(View.VISIBLE);
        } else if (type == wifi) {
            wifiFra.setVisibility(View.VISIBLE);
        } else if (type == wait) {
            waitFra.setVisibility(View.VISIBLE);
        } else if (type == favorite) {
            favoriteFra.setVisibility(View.VISIBLE);
        } else if (type == groupon) {
            grouponFra.setVisibility(View.VISIBLE);
        } else if (type == time) {
            timeFra.setVisibility(View.VISIBLE);
        } else if (type == xFruit) {
            xFruitFra.setVisibility(View.VISIBLE);
        }
    }

    private void startActivityOrFragment(JSONObject jsonObject) {
        // Routes a home or wifi item. If the loaded tab list has a tab that owns the item's type,
        // it switches to that tab; otherwise it opens a separate screen. It does nothing except
        // show a toast while the config or mall info is missing.
        if (getMallConfig() == null || new MallInfoDB(this).getMallInfo() == null) {
            Toast.makeText(this,
                    getResources().getString(R.string.mainActivity_not_complete_config),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Common.println("========== 商场配置信息   Module jsonObject == " + jsonObject);
        int itemType = jsonObject.optInt("type");
        int cid = 0;
        int scid = 0;
        // Absent keys leave cid and scid at 0. Example: {"type": ACTIVITIES_LIST, "cid": 5} with
        // an activities tab present and no waiting flag leads to
        // setActivityFragment(TAB_ACTIVITIES, 5, 0).
        if (jsonObject.has("cid")) {
            cid = jsonObject.optInt("cid");
        }
        if (jsonObject.has("scid")) {
            scid = jsonObject.optInt("scid");
        }
        boolean isStartFragment = false;
        // The loop checks every tab. A waiting feature opens the waiting screen and returns at
        // once; otherwise each match switches tabs and sets isStartFragment, so startActivity runs
        // only when nothing matched.
        if (tabJsonArray != null) {
            for (int i = 0; i < tabJsonArray.length(); i++) {
                int tabType = tabJsonArray.optJSONObject(i).optInt("t");
                HomeWidgetUtil.println("tabType:"+tabType+":itemType:"+itemType);
                if (tabType == HomeWidgetUtil.TAB_PREFERENTIAL
                        && itemType == HomeWidgetUtil.PREFERENTIAL_LIST) {// 惠民活动
                    if (getMallConfig().isPromotionWait()) {
                        startWaitActivity(HomeWidgetUtil.PREFERENTIAL_LIST);
                        return;
                    }
                    isStartFragment = true;
                    setActivityFragment(HomeWidgetUtil.TAB_PREFERENTIAL, cid, scid);
                } else if (tabType == HomeWidgetUtil.TAB_ACTIVITIES
                        && itemType == HomeWidgetUtil.ACTIVITIES_LIST) {// 优惠活动
                    if (getMallConfig().isActivitiesWait()) {
                        startWaitActivity(HomeWidgetUtil.ACTIVITIES_LIST);
                        return;
                    }
                    isStartFragment = true;
                    setActivityFragment(HomeWidgetUtil.TAB_ACTIVITIES, cid, scid);
                } else if (tabType == HomeWidgetUtil.TAB_MORE
                        && itemType == HomeWidgetUtil.MORE) {
                    isStartFragment = true;
                    setFragment(HomeWidgetUtil.TAB_MORE, false);
                } else if (tabType == HomeWidgetUtil.TAB_VIP
                        && itemType == HomeWidgetUtil.VIP_CARD) {// VIP卡
                    if (getMallConfig().isVipWait()) {
                        startWaitActivity(HomeWidgetUtil.VIP_CARD);
                        return;
                    }
                    isStartFragment = true;
                    setFragment(HomeWidgetUtil.TAB_VIP, false);
                } else if (tabType == HomeWidgetUtil.TAB_WIFI_INTERNET
                        && itemType == HomeWidgetUtil.WIFI_INTERNET) {
                    isStartFragment = true;
                    setFragment(HomeWidgetUtil.TAB_WIFI_INTERNET, false);
                } else if (tabType == HomeWidgetUtil.TAB_WIFI_INTERNET
                        && itemType == HomeWidgetUtil.APP_DOWNLOAD) {
                    isStartFragment = true;
                    setFragment(HomeWidgetUtil.TAB_WIFI_INTERNET, false);
                } else if (tabType == HomeWidgetUtil.TAB_USER
                        && itemType == HomeWidgetUtil.MY_PAGE) {
                    isStartFragment = true;
                    setFragment(HomeWidgetUtil.TAB_USER, false);
                } else if (tabType == HomeWidgetUtil.TAB_TIME
                        && itemType == HomeWidgetUtil.MIXC_TIME) {
                    isStartFragment = true;
                    setFragment(HomeWidgetUtil.TAB_TIME, false);
                } else if (tabType == HomeWidgetUtil.TAB_X_FRUIT
                        && itemType == HomeWidgetUtil.ACORN_MARKET) {
                    isStartFragment = true;
                    setFragment(HomeWidgetUtil.TAB_X_FRUIT, false);
                }
            }
            if (!isStartFragment) {
                startActivity(jsonObject);
            }
        } else {
            startActivity(jsonObject);
        }
    }

    private void startActivity(JSONObject jsonObject) {
        // Overloads Activity.startActivity by parameter type and hands the item to
        // StartActivityUtil. After a successful sign it reloads home and sets readUserSign, so the
        // next reuse of the user fragment refreshes its counts through getTopCount.
        startActivityUtil.startActivity(jsonObject, new StartActivityUtil.SignSuccessLinstener() {
            @Override
            public void onSignSuccess() {
                reload();
                readUserSign = true;
            }
        });
    }

    private void startWaitActivity(int type) {
        // Opens LookingForwardActivity only for the item types listed; any other type does
        // nothing. Callers reach here when the mall config marks a feature as waiting.
        if (type == HomeWidgetUtil.SHOP_LIST || type == HomeWidgetUtil.SHOP_DETAILS
                || type == HomeWidgetUtil.FOOD_LIST || type == HomeWidgetUtil.FOOD_DETAILS
                || type == HomeWidgetUtil.GROUPON_LIST || type == HomeWidgetUtil.GROUPON_DETAILS
                || type == HomeWidgetUtil.PARK_LIST || type == HomeWidgetUtil.PARK_DETAILS
                || type == HomeWidgetUtil.VIP_CARD || type == HomeWidgetUtil.ACTIVITIES_LIST
                || type == HomeWidgetUtil.ACTIVITIES_DETAILS || type == HomeWidgetUtil.PARK_LIST
                || type == HomeWidgetUtil.PARK_DETAILS || type == HomeWidgetUtil.SALE_LIST
                || type == HomeWidgetUtil.SALE_DETAILS || type == HomeWidgetUtil.MOVIE_LIST
                || type == HomeWidgetUtil.MOVIE_DETAILS || type == HomeWidgetUtil.MAP
                || type == HomeWidgetUtil.PREFERENTIAL_LIST) {
            Intent intent = new Intent(this, LookingForwardActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is first offered to the visible screen: web history in the service or mobile-mall
        // tab, then the shop list, then an open pop layer in whichever map version ReleaseConfig
        // selects. Only the web tabs also require their container to be visible.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (serviceFragment != null && serviceFra.getVisibility() == View.VISIBLE
                    && serviceFragment.canGoBack()) {
                serviceFragment.goBack();
                return true;
            } else if (mobileMallFragment != null
                    && mobileMallFra.getVisibility() == View.VISIBLE
                    && mobileMallFragment.canGoBack()) {
                mobileMallFragment.goBack();
                return true;
            } else if (shopListFragment != null && shopListFragment.onKeyDown()) {
                return true;
            } else if (ReleaseConfig.isOldMap(this)) {
                if (mapFragment != null && mapFragment.checkPopLayer()) {
                    mapFragment.closePopLayer();
                    return true;
                }
            } else if (mapFragmentV2 != null && mapFragmentV2.checkPopLayer()) {
                mapFragmentV2.closePopLayer();
                return true;
            }

            // From any tab other than home, back returns to home and consumes the key.
            if (homeFra.getVisibility() == View.GONE) {
                setFragment(home, false);
                return true;
            } else {
                // The first press on home shows a toast and sets isExit, and mHandler clears it
                // 2000 ms later; a second press inside that window exits. Example: presses at 0
                // and 1500 ms exit, while presses at 0 and 2500 ms only show the toast twice.
                if (!isExit) {
                    isExit = true;
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.mainActivity_exit),
                            Toast.LENGTH_SHORT).show();

                    mHandler.sendEmptyMessageDelayed(0, 2000);
                } else {
                    // For malls CydycUtil recognises, WifiAuthUtil.exit is called and the main
                    // thread then sleeps 500 ms before finishing.
                    if(CydycUtil.isCydycByMid(this)) {
                        WifiAuthUtil wifiAuthUtil = new WifiAuthUtil(this);
                        wifiAuthUtil.exit();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    finish();
                    // System.exit(0) ends the whole process after finish, not only this activity.
                    System.exit(0);
                }
            }

            return false;
        }
        return false;
    }

    /**
     * Set by the first back press on home and cleared by mHandler; any message posted to mHandler
     * clears it.
     */
    boolean isExit = false;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * Dereferences homeFragment; it is reached from the sign-success callback after home has been
     * shown.
     */
    private void reload() {
        homeFragment.reload();
    }

    public void refreshHome(){
        // Only for app types that XtjUtil recognises, home scrolling is re-initialised with false.
        if(XtjUtil.isXtjByAppType(this)){
            homeFragment.initScroll(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 is tested first; the remaining branches test the result code alone,
        // whatever request produced it, and request code 7685 is reached only when no earlier
        // branch matched.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000) {
            Common.println("SKYRING == LoginActivity.LOGIN_OK");
            // After a login, logout or account change, the user and VIP fragments are dropped so
            // they rebuild with the new account. The user tab is refreshed if the bar has one,
            // otherwise the VIP tab is shown if present, and favorites reload in both cases.
            if (resultCode == 1000
                    || resultCode == AccountActivity.LOGIN_OUT
                    || resultCode == AccountActivity.MODIFY) {
                if (ReleaseConfig.isNewMy(this)) { // 新我的
                    userFragmentV6 = null;
                } else { // 老我的
                    userFragment = null;
                }
                vipCardFragment = null;
                refreshHome();

                Common.println("isTabUser == " + isTabUser);
                Common.buryPrintln("isTabUser == " + isTabUser);
                if (isTabUser) {
                    Common.println("setFragment(user)");
                    refreshUser();
                } else if (isTabVipCard) {
                    setFragment(vipCard, false);
                }
                favoriteFragmentReload();
            }
        } else if (resultCode == MapFragment.SHOP_LIST) {
            if (data != null) {
                floorId = data.getStringExtra("floorId");
                floorName = data.getStringExtra("floorName");
                Common.println("floorId:" + floorId + ":floorName:" + floorName);
            }
        } else if (resultCode == MallListActivityV2.MALL_LIST) {// 切换商场
            // A mall switch rebuilds every tab for the newly chosen mall through initInfo.
            ft.remove(homeFragment);
            initInfo();
        } else if (resultCode == CaptureActivity.QR) {// 扫一扫
            String str = data.getStringExtra("str");
            Common.println("str==" + str);
            // MultiQRUtil.checkQR receives the scanned string, mCallBack for its activity-or-shop
            // prompt, and a listener that opens any item it returns through startActivity.
            mqu = new MultiQRUtil(this);
            mqu.checkQR(str, mCallBack, new HomeWidgetUtil.IClickListener() {

                @Override
                public void clickListener(JSONObject jsonObject) {
                    startActivity(jsonObject);
                }
            });
        } else if (resultCode == MessageActivity.MESSAGE_REFRESH) {// 消息状态（已读，未读）改变
            Common.println("=============== MessageFragmentV2.isMsgChanged: "
                    + MessageFragmentV2.isMsgChanged);
            // Only the message fragment is dropped here; the flag stays set, so the next switch to
            // the more or message tab also sees it.
            if (MessageFragmentV2.isMsgChanged) {
                messageFragmentV2 = null;
                Common.println("=============== reset messageFragmentV2: " + messageFragmentV2);
            }
        } else if (resultCode == LanguageSettingActivity.LANGUAGE_SETTING) {// 语言设置
            // A language change rebuilds every tab, then shows the more tab, rebuilds the bar a
            // second time and marks the more tab selected again.
            ft.remove(homeFragment);
            initInfo();
            setFragment(more, false);
            setTabClick();
            homeTab.selectItem(HomeWidgetUtil.TAB_MORE);
        } else if (resultCode == WifiAuthUtil.WIFI_AUTH_SUCDESS) {
            // Wifi auth success is passed to home when it exists and, regardless, to
            // StartActivityUtil.
            if (homeFragment != null) {
                homeFragment.wifiAuthSuccess();
            }
            startActivityUtil.setAuthSuccess();
        }else if(requestCode == 7685){
            // The QR web page opens only when a token is now stored, using the MultiQRUtil kept
            // from the last scan.
            String userToken = UserData.getUserToken(this);
            if (!TextUtils.isEmpty(userToken)) {
                mqu.openSkyRingWeb();
            }
        }
    }

    private void wifiAuth(){
        // Registers a home callback for the wifi auth check. setWebVisbility is called unless the
        // device is connected to an auth wifi that still requires auth, and the three results are
        // always forwarded to StartActivityUtil. Example: connected and auth required makes no
        // home call; not connected calls it.
        homeFragment.setAuthResult(new HomeFragment.AuthResult() {
            @Override
            public void onAuthResult(boolean isAuthRequired, boolean isConnectionAuthWifi, String ssid) {
                if(isConnectionAuthWifi){
                    if(!isAuthRequired)
                        homeFragment.setWebVisbility();
                }else{
                    homeFragment.setWebVisbility();
                }
                startActivityUtil.setWifiAuthInfo(isAuthRequired,isConnectionAuthWifi,ssid);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Passes the restart on only when the favorite tab has been opened at least once.
        if (favoriteFragment != null) {
            favoriteFragment.onRestart();
        }
    }

    public void favoriteFragmentReload() {
        if (favoriteFragment != null) {
            favoriteFragment.reload();
        }
    }

    /**
     * An inner class so it can reach the activity's cached fragments; it dispatches on the action
     * string, and actions it does not recognise are ignored.
     */
    class BrinotraBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Common.println("action:" + intent.getAction());
            if (intent.getAction().equals("com.brinotra.login")) {
                // Login: when the config's check-in type is 1 the user is signed at once. The user
                // tab is rebuilt only when the stored token is non-empty and not the text "null".
                // Home and favorites refresh in every case, and LetterUtil starts.
                MallConfig mallConfig = getMallConfig();
                if (mallConfig != null && mallConfig.getCheckInType() == 1) {
                    SignUtil.sign(MainActivity.this, null);
                }

                String strToken = UserData.getUserToken(MainActivity.this);
                if (strToken != null && !"".equals(strToken) && !"null".equals(strToken)) {
                    // 已登录
                    if (ReleaseConfig.isNewMy(MainActivity.this)) { // 新我的
                        userFragmentV6 = null;
                    } else { // 老我的
                        userFragment = null;
                    }
                    refreshUser();
                }

                refreshHome();
                favoriteFragmentReload();

                LetterUtil letterUtil = new LetterUtil(MainActivity.this);
                letterUtil.startLetter();
            } else if (intent.getAction().equals("com.brinotra.login.out")) {
                // Logout drops whichever user fragment variant is in use and rebuilds it, then
                // reloads favorites.
                if (ReleaseConfig.isNewMy(MainActivity.this)) { // 新我的
                    userFragmentV6 = null;
                } else { // 老我的
                    userFragment = null;
                }

                refreshUser();
                favoriteFragmentReload();
            } else if (intent.getAction().equals("com.brinotra.beacons")) {
                // A beacon broadcast with startMainActivity true closes any earlier prompt and
                // shows a confirm/cancel prompt built from the title and content in its data JSON;
                // if the data does not parse, the error is logged and no prompt appears.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    boolean startMainActivity = bundle.getBoolean("startMainActivity");

                    if (startMainActivity) {
                        if (beaconsDialog != null) {
                            beaconsDialog.dialogDismiss();
                        }
                        beaconsDialog = new LoadingDialog();

                        try {
                            String data = bundle.getString("data");
                            JSONObject jsonObject = new JSONObject(data);
                            String title = jsonObject.optString("title");
                            final String content = jsonObject.optString("content");
                            beaconsDialog.alertDialogCallback(context, title, content, getResources()
                                    .getString(R.string.mainActivity_confirm), getResources().getString(
                                    R.string.mainActivity_cancel), new LoadingDialog.CallbackListener() {

                                @Override
                                public void callback(int type) {
                                    // Confirm (type 1) hands this broadcast intent, not the
                                    // activity's own, to MainUtil.resume so the item it carries is
                                    // opened.
                                    if (type == 1) {
                                        mainUtil.resume(intent, new HomeWidgetUtil.IClickListener() {

                                            @Override
                                            public void clickListener(JSONObject jsonObject) {
                                                startActivity(jsonObject);
                                            }
                                        });
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            } else if (intent.getAction().equals("com.brinotra.change.mall")) {
                // A change-mall broadcast rebuilds every tab through initInfo, in the same way as
                // a result from the mall list.
                ft.remove(homeFragment);
                initInfo();
            }
        }

    }

    /**
     * Shows the QR message with two choices. Type 1 opens the url in NewWebViewActivity with the
     * message, name, event id and this activity's local class name; any other choice opens
     * ShopDetailsActivityV5 for eventSid.
     */
    MultiQRUtil.MultiQRCallBack mCallBack = new MultiQRUtil.MultiQRCallBack() {
        @Override
        public void MultiCallBack(final String url, final String message, final String name, final int eventID, final int eventSid) {
            LoadingDialog mLoadingDialog = new LoadingDialog();
            mLoadingDialog.alertDialogCallback(MainActivity.this, getResources().getString(
                            R.string.mainActivity_message), message
                    , getResources().getString(R.string.mainActivity_enter_activity_detail), getResources()
                    .getString(R.string.mainActivity_enter_shop_detail),
                    new LoadingDialog.CallbackListener() {

                        @Override
                        public void callback(int type) {
                            if (type == 1) {
                                Intent intent = new Intent(MainActivity.this, NewWebViewActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("msg", message);
                                intent.putExtra("n", name);
                                intent.putExtra("id", eventID);
                                intent.putExtra("preActivity", getLocalClassName());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MainActivity.this, ShopDetailsActivityV5.class);
                                intent.putExtra("sid", eventSid);
                                startActivity(intent);
                            }
                        }
                    });
        }
    };
}
