/*
 * Builds the mall home screen: a pull-to-refresh scroll view filled with modules that HomeModule
 * creates from a layout config array, under a header styled by mall, mid and app-type checks.
 * onActivityCreated runs the setup in order: views, scroll content, mall name and icon from
 * MallInfoDB, then optional Wi-Fi authentication. Wi-Fi authentication takes one of three paths
 * (WifiAuthUtilV2, WifiAuthUtil, or a server SSID request) and reports to AuthResult and
 * HomeModule; wifiAuthSuccess then rebuilds the modules. Module taps are rebuilt by
 * ReconstructionUtil and handed to IStartItem, and the shared isHaveWebView flag decides which
 * module ends the refresh spinner.
 */
package com.garravio.brinotra.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.GroupConfig;
import com.garravio.brinotra.config.HomeMaskConfig;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.internet.WifiAuthActivityV3;
import com.garravio.brinotra.internet.WifiAuthUtil;
import com.garravio.brinotra.internet.WifiAuthUtilV2;
import com.garravio.brinotra.mall.MallListActivityV2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.MainUtil;
import com.garravio.brinotra.util.MallUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.WebViewUtil;
import com.garravio.brinotra.util.app.BjjrjUtil;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.DlhlgcUtil;
import com.garravio.brinotra.util.app.XtjUtil;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.ScrollViewForHorizontalV2;
import com.garravio.brinotra.widget.header.HeaderHome;
import com.garravio.brinotra.widget.home.HomeModule;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.PromotionsUtil;
import com.garravio.brinotra.widget.home.PromotionsWidget;
import com.garravio.brinotra.widget.home.ReconstructionUtil;
import com.garravio.brinotra.widget.home.TemplateFour;
import com.garravio.brinotra.widget.home.TemplateOne;
import com.garravio.brinotra.widget.home.TemplateTwo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needed because of the constructor with arguments; when the system re-creates the fragment it
 * uses the no-argument constructor, so callback and both header listeners stay null in that case.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment {

    private View view;
    private HomeModule homeModule;

    /**
     * Set to true by setConfigData when any config entry has the web view type and never set back
     * to false here; it decides whether promotions or the web module ends a refresh, and whether
     * setWebVisbility shows the web module.
     */
    private boolean isHaveWebView = false;

    private Activity mActivity;

    private HeaderHome header;

    /**
     * Receives every reconstructed module tap, so it must be non-null before any promotions,
     * template, group-buy or web item is tapped.
     */
    public IStartItem callback;

    private ScrollViewForHorizontalV2 scrollview;

    /**
     * Called without a null check on the server-SSID, cydyc and mid 188 success paths, so
     * setAuthResult must run before wifiAuth can reach them.
     */
    public AuthResult authResult;

    private RelativeLayout wifiRel;

    private TextView wifiMessage;

    private ImageView wifiClose;

    private View moveView;

    /**
     * Stays empty until the server SSID request answers with m == 1; wifiAuthSuccess passes this
     * value on for mid 188.
     */
    private String SSID = "";

    private LoadingView mLoadingView;

    private View.OnClickListener headerLeftClicklistener;
    private View.OnClickListener headerRightClicklistener;

    /**
     * Leaves callback and the header listeners null; the header then gets null click listeners in
     * setupViews and setMallName.
     */
    public HomeFragment() {
        super();
    }

    /**
     * The stored listeners are attached only later, when setupViews and setMallName run from
     * onActivityCreated.
     */
    public HomeFragment(IStartItem callback,
                        View.OnClickListener headerLeftClicklistener,
                        View.OnClickListener headerRightClicklistener) {
        super();
        this.callback = callback;
        this.headerLeftClicklistener = headerLeftClicklistener;
        this.headerRightClicklistener = headerRightClicklistener;
    }


    /**
     * Receives item data already rebuilt by ReconstructionUtil with the module's location type.
     */
    public interface IStartItem {
        public void startItem(JSONObject data);
    }

    /**
     * Arguments: whether authentication is still required, whether the device is on the
     * authentication Wi-Fi, and that network's SSID.
     */
    public interface AuthResult {
        public void onAuthResult(boolean isAuthRequired, boolean isConnectionAuthWifi, String ssid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every later method goes through mActivity, so none of them may run before this view has
        // been created.
        mActivity = getActivity();
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.home_fragment_v2, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before setupViews and initScroll, because initScroll adds HomeModule's scroll
        // view and setConfigData builds modules through it.
        homeModule = new HomeModule(mActivity);
        setupViews();
        initScroll(false);
        // Runs after setupViews because setMallName and setMallIcon need the header found there.
        setMallNameAndIcon();
        // wifiAuth checks the same flag again inside, and a pull-to-refresh runs it again when the
        // flag is set.
        if (ReleaseConfig.isOpenWifiAuth(mActivity)) {
            wifiAuth();
        }
    }

    public void setMallNameAndIcon() {
        // Reads MallInfoDB afresh for each field; when no mall info is stored, the header keeps
        // the empty name set in setupViews.
        if(new MallInfoDB(getActivity()).getMallInfo() != null) {
            if (Common.checkMall(mActivity) == 185) {
                // When Common.checkMall returns 185 the city, padded with four spaces, is shown
                // instead of the mall name, and setMallIcon centres the logo for the same value.
                setMallName("    " + new MallInfoDB(getActivity()).getMallInfo().getCity());
            } else {
                setMallName(new MallInfoDB(getActivity()).getMallInfo().getName());
            }
            setMallIcon(new MallInfoDB(getActivity()).getMallInfo().getIcon());
        }
    }

    public void wifiAuth(){
        if (ReleaseConfig.isOpenWifiAuth(mActivity)) {
            // Hides the web module until a result arrives; the V2 path may show it again, and
            // wifiAuthSuccess shows it through setWebVisbility.
            homeModule.templateFourVisibility(View.GONE);
        }
        if (BjjrjUtil.isBjjrjByMid(mActivity)) {
            // Path for malls where BjjrjUtil matches the mid: the V2 utility reports the result
            // and also shows the join banner.
            new WifiAuthUtilV2(mActivity).getSSID(new WifiAuthUtilV2.IShowAuthViewListener() {
                @Override
                public void onShowAuth(boolean isAuthRequired, final boolean isConnectionAuthWifi, final String ssid) {
                    Common.println("isConnectionAuthWifi:"+isConnectionAuthWifi+":ssid:"+ssid);
                    new WifiAuthUtilV2(mActivity).saveLog(WifiAuthUtilV2.TAG+"isConnectionAuthWifi:"+isConnectionAuthWifi+":ssid:"+ssid);
                    // Neither required nor connected shows the web module, required and connected
                    // hides it, and the other two cases leave the visibility set at the top of
                    // wifiAuth.
                    if (!isAuthRequired && !isConnectionAuthWifi) {
                        homeModule.templateFourVisibility(View.VISIBLE);
                    }
                    if (isAuthRequired && isConnectionAuthWifi) {
                        homeModule.templateFourVisibility(View.GONE);
                    }
                    // The banner and its tap handlers appear only when an SSID came back.
                    if (!TextUtils.isEmpty(ssid)) {
                        wifiRel.setVisibility(View.VISIBLE);
                        wifiMessage.setText(getResources().getString(R.string.home_fragment_click_add)+
                                ssid+getResources().getString(R.string.home_fragment_free_wife));
                        // The close icon asks for confirmation first; only a dialog result of flag
                        // 1 hides the banner.
                        wifiClose.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                new LoadingDialog().alertDialogCallback(mActivity,
                                        getResources().getString(R.string.home_fragment_no_connect_wife),
                                        getResources().getString(R.string.home_fragment_set)+ssid+
                                                getResources().getString(R.string.home_fragment_complete_connect),
                                        getResources().getString(R.string.home_fragment_confirm),
                                        new LoadingDialog.CallbackListener() {

                                            @Override
                                            public void callback(int flag) {
                                                if (flag == 1) {
                                                    wifiRel.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                            }
                        });
                        // Connected to the mall network with no authentication required counts as
                        // already authenticated, so success runs at once without a tap.
                        if (!isAuthRequired && isConnectionAuthWifi) {
                            wifiAuthSuccess();
                        }
                        // Tapping the text goes straight to success when already connected;
                        // otherwise it opens WifiAuthActivityV3 with the SSID, and
                        // onActivityResult handles the outcome by result code.
                        wifiMessage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (isConnectionAuthWifi) {
                                    wifiAuthSuccess();
                                } else {
                                    new WifiAuthUtil(mActivity).saveLog(WifiAuthUtil.TAG + "不是认证的wifi走认证流程");
                                    Intent intent = new Intent(mActivity, WifiAuthActivityV3.class);
                                    intent.putExtra("ssid", ssid);
                                    startActivityForResult(intent, 1048);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAutoAuthSuccess() {
                    // After automatic authentication the mall info is loaded again; the MainUtil
                    // listener and the config-completed listener do nothing, and only data
                    // completion refreshes the header name and icon.
                    new MainUtil(mActivity).create(mActivity.getIntent(), new MainUtil.IMallInfoListener() {
                        @Override
                        public void getMallInfo() {
                        }
                    });
                    new MallUtil().initMallInfo(mActivity, new MallUtil.IDataLoadCompletedLinstener() {
                        @Override
                        public void onDataLoadCompleted(JSONObject data) {
                            setMallNameAndIcon();
                        }
                    }, new MallUtil.MallConfigCompletedLinstener() {
                        @Override
                        public void onMallConfigCompleted() {

                        }
                    });
                }
            });
        } else if (CydycUtil.isCydycByMid(mActivity)) {
            // The cydyc path only forwards the utility's result to AuthResult and shows no banner.
            cydycAuth();
        } else if (Common.isConnect(mActivity)) {
            // Fallback path, taken only when Common.isConnect is true: posts an empty form to
            // Constant.SSID and expects JSON with m and ssid. Request errors are ignored, so
            // nothing is reported then.
            WebAPI.getInstance(mActivity).requestPost(Constant.SSID, new HashMap<String, String>(), new Response.Listener<String>() {
                @Override
                public void onResponse(String ret) {
                    try {
                        JSONObject result = new JSONObject(ret);
                        int m = result.optInt("m");
                        // Any m other than 1, or a missing m (optInt gives 0), reports nothing to
                        // AuthResult or HomeModule.
                        if (m == 1) {
                            String ssid = result.optString("ssid");
                            new WifiAuthUtil(mActivity).saveLog("服务端获取到的SSID:" + ssid + ":本地获取到的SSID:"
                                    + SystemInfoUtil.getSSID(mActivity));

                            SSID = ssid;
                            Common.println("HomeGetSSID = " + SSID);
                            // A substring match, so the local SSID may carry extra characters
                            // around the name the server sent.
                            if (SystemInfoUtil.getSSID(mActivity).contains(ssid)) {
                                new WifiAuthUtil(mActivity).saveLog(WifiAuthUtil.TAG + "连接到了商场wifi:");
                                // The device is on the mall network, so the state is reported as
                                // connected with no authentication needed and then the portal
                                // request in mixcAuth is made.
                                authResult.onAuthResult(false, true, ssid);
                                homeModule.setWifiAuthInfo(false, true, ssid);
                                mixcAuth();
                            } else {
                                new WifiAuthUtil(mActivity).saveLog(WifiAuthUtil.TAG + "没连接商场的网络:");
                                // Off the mall network: reported as not connected, and HomeModule
                                // shows its internet mark.
                                authResult.onAuthResult(false, false, ssid);
                                homeModule.setWifiAuthInfo(false, false, ssid);
                                homeModule.setInitInternetMarkVisible();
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

    /**
     * Posts to the portal address that WifiAuthUtil.getPortalUrl builds around a probe address
     * carrying isAppClient=1 and the device's unique ID. A reply of exactly "0" shows the error
     * toast; any other reply counts as success.
     */
    private void mixcAuth() {
        WebAPI.getInstance(mActivity).requestPost(WifiAuthUtil.getPortalUrl("http://www.baidu.com?isAppClient=1&uuid=" + SystemInfoUtil.getUniqueID(mActivity)),
                new HashMap<String, String>(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ret) {
                    	// Trimming lets a reply such as " 0\n" still match "0"; an empty reply is
                    	// not "0" and so goes to wifiAuthSuccess.
                    	if(!TextUtils.isEmpty(ret)){
                    		ret = ret.trim();
                    	}
                        Common.println("wxc-test返回参数:" + ret);
                        if (ret.equals("0")) {
                            String error = getResources().getString(R.string.wifi_auth_setting_mixc_error);
                            Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
                        } else {
                            wifiAuthSuccess();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A request error gives the same toast as a "0" reply, and wifiAuthSuccess
                        // is not called.
                        Common.println("wxc-test-error返回参数:" + volleyError.getMessage());
                        String error = getResources().getString(R.string.wifi_auth_setting_mixc_error);
                        Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Forwards the WifiAuthUtil result to AuthResult as it is, with no banner and no HomeModule
     * update.
     */
    private void cydycAuth() {
        new WifiAuthUtil(mActivity).getSSID(new WifiAuthUtil.IShowAuthViewListener() {
            @Override
            public void onShowAuth(boolean isAuthRequired, boolean isConnectionAuthWifi, String ssid) {
                Common.println(":isAuthRequired:"+isAuthRequired+":isConnectionAuthWifi:"+
						isConnectionAuthWifi+":ssid:"+ssid);
                new WifiAuthUtil(mActivity).saveLog(WifiAuthUtil.TAG+":isAuthRequired:"+isAuthRequired+":isConnectionAuthWifi:"+
                        isConnectionAuthWifi+":ssid:"+ssid);
                authResult.onAuthResult(isAuthRequired, isConnectionAuthWifi, ssid);
            }
        });
    }

    /**
     * view设置
     */
    private void setupViews() {
        // Must run after onCreateView, as every lookup goes through the inflated view.
        scrollview = (ScrollViewForHorizontalV2) view
                .findViewById(R.id.scrollview);
        wifiRel = (RelativeLayout) view.findViewById(R.id.wifi_rel);
        moveView = view.findViewById(R.id.move_view);
        wifiMessage = (TextView) view.findViewById(R.id.wifi_message);
        wifiClose = (ImageView) view.findViewById(R.id.wifi_close);
        header = (HeaderHome) view.findViewById(R.id.header_home);
        // The right listener is attached here for every mall; the left listener is attached only
        // in those setMallName branches that enable the left side.
        header.setRightClickListener(headerRightClicklistener);
        // A default 40 dp square head image is shown until setMallIcon replaces it.
        header.setLeftImg(R.drawable.ic_brinotra_head, Common.dip2px(mActivity, 40), Common.dip2px(mActivity, 40));
        header.setRightImg(R.drawable.qr_style);
        if (DlhlgcUtil.isDlhlgcByMid(mActivity)) {
            header.setVisibility(View.GONE);
        }
        // Applies the mall-specific header styling now, with empty text, so the header is styled
        // before MallInfoDB supplies the real name.
        setMallName("");

        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
    }



    /**
     * Downloads the icon at a height of 40 dp; a bitmap is drawn at its own size, centred when
     * Common.checkMall returns 185 and on the left otherwise. An error or a missing bitmap falls
     * back to the default head at 40 by 40 dp in the same position.
     */
    public void setMallIcon(String iconUrl){
        DownImage.getInstance(mActivity).singleDownloadImgFullHeight(iconUrl, Common.dip2px(mActivity, 40),
                new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (Common.checkMall(mActivity)==185) {
                            header.setCenterLogo(R.drawable.ic_brinotra_head, Common.dip2px(mActivity, 40), Common.dip2px(mActivity, 40));
                        }else{
                            header.setLeftImg(R.drawable.ic_brinotra_head, Common.dip2px(mActivity, 40), Common.dip2px(mActivity, 40));
                        }
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean b) {
                        // This logs response.getBitmap() before the null check below, so a null
                        // container would throw here.
                        Common.println("arg0:"+response+":arg0.getBitmap():"+response.getBitmap());
                        if (response != null && response.getBitmap() != null) {
                            int w = response.getBitmap().getWidth();
                            int h = response.getBitmap().getHeight();
                            if(Common.checkMall(mActivity) == 185) {
                                header.setCenterLogo(response.getBitmap(), w, h);
                            }else{
                                header.setLeftImg(response.getBitmap(), w, h);
                            }
                        } else {
                            if(Common.checkMall(mActivity) == 185) {
                                header.setCenterLogo(R.drawable.ic_brinotra_head, Common.dip2px(mActivity, 40), Common.dip2px(mActivity, 40));
                            }else{
                                header.setLeftImg(R.drawable.ic_brinotra_head, Common.dip2px(mActivity, 40), Common.dip2px(mActivity, 40));
                            }
                        }

                    }
                });
    }

    @SuppressLint("ResourceAsColor")
    private void setMallName(String name) {
        Common.println("mallName:mallName:mallName:mallName:mallName:mallName:mallName:"+name);
        // Group malls choose first by app type and then by checkMall or mid; the other malls are
        // picked out by mid strings or CydycUtil. Mids are compared as strings and checkMall
        // results as ints.
        if (GroupConfig.isGroupMall(mActivity)) {
            if (XtjUtil.isXtjByAppType(mActivity)) {
                header.setRightImg(R.drawable.ic_qr_white_default);
                header.setLeftText2(mActivity, name, R.color.white_text, R.drawable.ic_bottom_white);
                header.setHeaderBackground(R.drawable.cd_title);
                header.setLeftEnabled(true);
                header.setLeftClickListener(headerLeftClicklistener);
                header.setRightVisibility(View.GONE);
            } else {
                // For checkMall 65 the left side is hidden and the name becomes tappable header
                // text that opens the mall list for the stored city.
                if (Common.checkMall(mActivity) == 65) {
                    header.setLeftVisibility(View.INVISIBLE);
                    header.setRightImg(R.drawable.ic_qr_white_default);
                    header.setHeaderBackground(R.drawable.cd_title);
                    header.setHeaderText(mActivity, name, R.color.white_text, R.drawable.ic_bottom_white);
                    header.setHeaderTextClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, com.garravio.brinotra.mall.MallListActivityV2.class);
                            Common.println("startActivity:" + MallData.getCity(mActivity));
                            intent.putExtra("city", MallData.getCity(mActivity));
                            // Request code 500 gets no special handling; onActivityResult looks
                            // only at the result code.
                            startActivityForResult(intent, 500);
                        }
                    });
                } else {
                    // Mid "115" only changes the background colour and then falls through to the
                    // usual group-mall left text and left listener.
                    if (Common.getMid(mActivity).equals("115")) {
                        header.setHeaderBackgroundColor(R.color.bg_dcc99c);
                    }
                    header.setLeftText2(mActivity, name, R.drawable.bottom_style);
                    header.setLeftEnabled(true);
                    header.setLeftClickListener(headerLeftClicklistener);
                }
            }
        } else {
            // Apps matched by XtjUtil that are not group malls get white left text on the title
            // background, with the right side hidden and the left listener not attached.
            if (XtjUtil.isXtjByAppType(mActivity)) {
                header.setRightImg(R.drawable.ic_qr_white_default);
                header.setLeftText2(mActivity, name, R.color.white_text);
                header.setLeftText2Color(mActivity,R.color.white_text);
                header.setHeaderBackground(R.drawable.cd_title);
                header.setRightVisibility(View.GONE);
            } else {
                // For mids "63" and "83" only the left side is disabled; the name text is not set
                // in this branch.
                if (Common.getMid(mActivity).equals("63")
                        || Common.getMid(mActivity).equals("83")) {
                    header.setLeftEnabled(false);
                } else if (Common.getMid(mActivity).equals("77")) {
                    header.setHeaderBackground(R.drawable.cd_title);
                    header.setRightImg(R.drawable.ic_qr_white_default);
                    header.setLeftText2(mActivity, name, R.color.white_text);
                    header.setLeftText2Color(mActivity, R.color.white_text);
                } else if (Common.getMid(mActivity).equals("175")) {
                    header.setLeftText2(mActivity, name);
                    header.setLeftText2Color(mActivity, R.color.white_text);

                    header.setHeaderBackgroundColor(R.color.header_sylz_bg);
                    header.setHeaderLineColor(R.color.white_text);
                    header.setRightImg(R.drawable.ic_qr_white_default);
                } else if (CydycUtil.isCydycByMid(mActivity)) {
                    // Cydyc malls show the name as centred header text with the left side
                    // disabled.
                    header.setHeaderText(name);
                    header.setLeftEnabled(false);
                } else if (Common.getMid(mActivity).equals("189")) {
                    header.setLeftText2Color(mActivity, R.color.white_text);
                    header.setLeftText2(mActivity, name);
                    header.setLeftEnabled(false);
                } else if (Common.getMid(mActivity).equals("140")) {
                    // Mid "140" shows the name as header text but leaves the left side's enabled
                    // state as it was.
                    header.setHeaderText(name);
                } else if (Common.getMid(mActivity).equals("195")) {
                    header.setHeaderText(name);
                    header.setLeftEnabled(false);
                } else {
                    header.setLeftText2(mActivity, name);
                    header.setLeftEnabled(false);
                }
            }
        }
    }

    /**
     * With false the scroll view is cleared and initialised again; with true (from onReceiveData)
     * it is kept and only the module content is added again. Each call registers a fresh refresh
     * handler, refresh listener and scroll listener.
     */
    public void initScroll(boolean isRefrsh) {
        if(!isRefrsh) {
            scrollview.removeAllViews();
            scrollview.init(mActivity);
        }
        // Created on the main thread, since initScroll runs from onActivityCreated or from this
        // handler, so handleMessage also runs on the main thread and may touch views.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Rebuilds the module content, then runs the Wi-Fi check again when it is enabled.
                onReceiveData();
                if (ReleaseConfig.isOpenWifiAuth(mActivity)) {
                    wifiAuth();
                }
            }
        };
        scrollview
                .setonRefreshListener(new ScrollViewForHorizontalV2.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // The worker thread only waits 500 ms before messaging the main-thread
                        // handler, so the spinner shows for at least that long before the rebuild.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Message msg = handler.obtainMessage();
                                handler.sendMessage(msg);
                            }
                        });
                        thread.start();
                    }
                });
        // HomeModule returns the content view; its listener later passes the layout config array
        // to setConfigData, which adds the modules.
        scrollview.addChild(
                homeModule.initScrollView(new HomeModule.AppItemLocationLintener() {

                    @Override
                    public void appItemLocation(JSONArray definedModelList) {
                        setConfigData(definedModelList);
                    }
                }), ScrollViewForHorizontalV2.ADD_VIEW_POSITION);
        // Integer arithmetic: a 1080 px wide screen gives h = 720 and scale = 720 / 255 = 2, so
        // the alpha is t / 2. Widths below 383 px give h < 255 and scale 0.
        final int w = Common.getWidth(mActivity);
        int h = w * 2 / 3;
        final int scale = h / 255;

        scrollview.setScrollListener(new ScrollViewForHorizontalV2.ScrollListener() {

            @Override
            public void scrollOritention(int l, int t, int oldl, int oldt) {
                // Applies only when the transparent-title option is on; negative offsets are
                // ignored, and an offset of exactly 0 hides the header.
                if (ReleaseConfig.isOpenHomeTitleTransparent(mActivity) && t >= 0) {
                    if (t == 0) {
                        header.setVisibility(View.GONE);
                    } else {
                        header.setVisibility(View.VISIBLE);
                    }
                    // scale 0 would divide by zero, so t / 2 is used instead and only up to t =
                    // 510, which gives alpha 255.
                    if (scale <= 0) {
                        if (t <= 510) {
                            header.setHeaderAlpha(t / 2);
                        }
                    } else {
                        // With scale 2, t = 300 sets alpha 150, while t = 600 gives 300, which is
                        // over 255, so the alpha stays at its last value.
                        if (t / scale <= 255) {
                            header.setHeaderAlpha(t / scale);
                        }
                    }
                }
            }
        });
    }


    /**
     * Removes the module views from ADD_VIEW_POSITION on and calls initScroll(true), which fetches
     * the config again and rebuilds every module; used by the refresh handler and by
     * wifiAuthSuccess.
     */
    private void onReceiveData() {
        scrollview.removeViews(ScrollViewForHorizontalV2.ADD_VIEW_POSITION);
        initScroll(true);
    }

    /**
     * Reloads only the web module; the other modules and the header stay as they are.
     */
    public void reload(){
        homeModule.templateFourReload();
    }

    /**
     * 根据配置数据设置页面模块
     */
    public void setConfigData(JSONArray data) {
        if (data != null) {
            // First pass: isHaveWebView is set before any module is created, so the promotions
            // completion callback already knows whether the web module will end the refresh.
            for (int i = 0; i < data.length(); i++) {
                JSONObject configData = data.optJSONObject(i);
                // A missing "t" reads as 0 through optInt, and types not listed below add no
                // module.
                int type = configData.optInt("t");
                if (type == HomeWidgetUtil.APP_LOCATION_WEB_VIEW) {
                    isHaveWebView = true;
                }
            }
            // Second pass: modules are requested in array order, each with the "s" style of its
            // entry.
            for (int i = 0; i < data.length(); i++) {
                JSONObject configData = data.optJSONObject(i);
                int type = configData.optInt("t");
                int style = configData.optInt("s");
                if (type == HomeWidgetUtil.APP_LOCATION_SCROLL) { // 热点活动类型
                    promotions(style);
                } else if (type == HomeWidgetUtil.APP_LOCATION_ACTIVITY_ITEM) { // 特卖活动
                    activityTwoModel(style);
                } else if (type == HomeWidgetUtil.APP_LOCATION_ITEM) {
                    template(style);
                } else if (type == HomeWidgetUtil.APP_LOCATION_GROUPON_AND_SALE) { // 团购和现场
                    grouponAndSale(style);
                } else if (type == HomeWidgetUtil.APP_LOCATION_WEB_VIEW) {
                    webView();
                }
            }
        }
    }

    /**
     * 热点活动
     */
    private void promotions(int style) {
        // Item taps log a RollingScreen behavior with the tab ID before opening the item; the
        // "choice" entry opens the selected-list web page; touch events are ignored.
        homeModule.initPromotions(new HomeWidgetUtil.IClickListener() {

            @Override
            public void clickListener(JSONObject itemData) {
                String id = itemData.optString("tabId");
                Common.uploadBehavior(mActivity,
                        UserActions.UserActionEnum.RollingScreen, getClass().toString().replace("class ", ""),
                        id);
                callback.startItem(ReconstructionUtil.reconstruction(
                        HomeWidgetUtil.APP_LOCATION_SCROLL, itemData));
            }
        }, new PromotionsWidget.IChoiceClickListener() {

            @Override
            public void choiceClickListener() {
                Intent intent = new Intent(mActivity, NewWebViewActivity.class);
                // Built from Constant.WEBVIEW_URL with type=1 and the current mid; preActivity
                // carries the activity's local class name.
                String url = Constant.WEBVIEW_URL
                        + "selected/list?type=1&mid=" + Common.getMid(mActivity);
                Common.println("url" + url);
                intent.putExtra("url", url);
                intent.putExtra("preActivity", mActivity.getLocalClassName());
                mActivity.startActivity(intent);
            }
        }, new PromotionsWidget.ITouchClickListener() {

            @Override
            public void touchClickListener(JSONObject itemData) {

            }
        }, new PromotionsUtil.IDataLoadCompletedLinstener() {

            @Override
            public void onDataLoadCompleted(JSONObject itemData) {
                // When the config has a web module, that module's progress of 100 ends the refresh
                // instead.
                if (!isHaveWebView) {
                    scrollview.onRefreshComplete();
                }
            }
        });

        // Only mid "188" gets the internet mark, and wifiAuthSuccess hides it again for the same
        // mid.
        if (Common.getMid(mActivity).equals("188")) {
            homeModule.initInternetMark();
        }
    }

    /**
     * 特卖
     */
    private void activityTwoModel(int style) {
        homeModule.initActivityModel(new HomeWidgetUtil.IClickListener() {

            @Override
            public void clickListener(JSONObject itemData) {
                if (!TextUtils.isEmpty(itemData.toString())) {
                    Toast.makeText(mActivity, "hahahahhahahah", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    /**
     * Style 1 adds TemplateOne and style 2 adds TemplateTwo; any other style adds nothing. Their
     * completion callbacks are empty, so they never end a refresh.
     */
    private void template(int style) {
        if (style == 1) {
            homeModule.initTemplateOne(new HomeWidgetUtil.IClickListener() {

                @Override
                public void clickListener(JSONObject itemData) {
                    callback.startItem(ReconstructionUtil.reconstruction(
                            HomeWidgetUtil.APP_LOCATION_ITEM, itemData));
                }
            }, new TemplateOne.IDataLoadCompletedLinstener() {

                @Override
                public void onDataLoadCompleted() {

                }
            });
        } else if (style == 2) {
            homeModule.initTemplateTwo(new HomeWidgetUtil.IClickListener() {

                @Override
                public void clickListener(JSONObject itemData) {
                    callback.startItem(ReconstructionUtil.reconstruction(
                            HomeWidgetUtil.APP_LOCATION_ITEM, itemData));
                }
            }, new TemplateTwo.IDataLoadCompletedLinstener() {

                @Override
                public void onDataLoadCompleted() {

                }
            });
        }
    }

    /**
     * 团购现场
     */
    private void grouponAndSale(int style) {
        // Group-buy taps are rebuilt with the GROUPON_AND_SALE location type before being passed
        // to callback.
        homeModule.initGrouponAndSale(new HomeWidgetUtil.IClickListener() {

            @Override
            public void clickListener(JSONObject itemData) {
                callback.startItem(ReconstructionUtil.reconstruction(
                        HomeWidgetUtil.APP_LOCATION_GROUPON_AND_SALE, itemData));
            }
        });
    }

    /**
     * The loading overlay is shown when the home mask config asks for it or for mid "117"; it is
     * hidden, and the refresh ended, only when the web module reports progress of exactly 100.
     */
    private void webView() {
        if (HomeMaskConfig.isShowHomeMask(mActivity)){
            mLoadingView.setShowLoading(true);
        }
        if (Common.getMid(mActivity).equals("117")) {
            mLoadingView.setShowLoading(true);
        }
        homeModule.initTemplateFour(getUrl(), true, new HomeWidgetUtil.IClickListener() {
            @Override
            public void clickListener(JSONObject itemData) {
                Common.println("jsonObject == " + itemData);
                callback.startItem(ReconstructionUtil.reconstruction(
                        HomeWidgetUtil.APP_LOCATION_WEB_VIEW, itemData));
            }
        }, new TemplateFour.IDataLoadCompletedLinstener() {

            @Override
            public void onDataLoadCompleted(int process) {
                if (process == 100) {
                    scrollview.onRefreshComplete();
                    mLoadingView.setVisibility(View.GONE);
                }
            }

            // Service and title-change events from the web module are received but not acted on.
            @Override
            public void onHXServiceLinstener(final String imid, final String mmm) {
            }

        }, new TemplateFour.ITitleChangedLinstener() {

            @Override
            public void onTitleChanged(String title) {
            }
        });
    }

    /**
     * 根据版本获得url
     */
    private String getUrl() {
        // Apps matched by XtjUtil or DlhlgcUtil, mids "61", "135" and "117", and checkMall results
        // 89 and 121 use Constant.APP_LAPP_URL; all others use Constant.APP_TEMPLATE.
        String url;
        if (XtjUtil.isXtjByAppType(mActivity) || DlhlgcUtil.isDlhlgcByMid(mActivity)
                || Common.getMid(mActivity).equals("61")
                || Common.checkMall(mActivity) == 89
                || Common.checkMall(mActivity) == 121
                || Common.getMid(mActivity).equals("135")
                || Common.getMid(mActivity).equals("117")) {
            url = WebViewUtil.getUrl(mActivity, Constant.APP_LAPP_URL, false);
        } else {
            url = WebViewUtil.getUrl(mActivity, Constant.APP_TEMPLATE, false);
        }
        return url;
    }

    public void setAuthResult(AuthResult result) {
        authResult = result;
    }

    /**
     * The request code is not checked, so a success result code from either WifiAuthUtil or
     * WifiAuthUtilV2 triggers success, whichever screen returned it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == WifiAuthUtil.WIFI_AUTH_SUCDESS) {
            wifiAuthSuccess();
        } else if (resultCode == WifiAuthUtilV2.WIFI_AUTH_SUCDESS) {
            wifiAuthSuccess();
        }
    }

    /**
     * Called first in wifiAuthSuccess, which shows the web module again after wifiAuth hid it.
     */
    public void setWebVisbility() {
        // Only a home whose layout has the web view module has one to show.
        if (isHaveWebView) {
            homeModule.templateFourVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters: the web module is shown, then all modules are rebuilt, then the banner or
     * mark is updated; cydyc malls stop after the rebuild, as cydycAuth shows no banner.
     */
    public void wifiAuthSuccess() {
        setWebVisbility();
        onReceiveData();
        if (!CydycUtil.isCydycByMid(mActivity)) {
            // Mid "188" hides the internet mark and reports connected, with no authentication
            // needed, using the SSID stored by the server request.
            if (Common.getMid(mActivity).equals("188")) {
                homeModule.setInitInternetMarkGone();
                authResult.onAuthResult(false, true, SSID);
                homeModule.setWifiAuthInfo(false, true, SSID);
            } else {
                // The delayed runnable reads its texts through the activity, as the fragment may
                // be detached after the 3 s wait.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wifiMessage.setText(mActivity.getResources().getString(R.string.home_fragment_successfully_joined_free_wife));
                        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_wifi_auth_sucess);
                        wifiMessage.setCompoundDrawablesWithIntrinsicBounds(
                                drawable, null, null, null);
                        wifiRel.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        }
    }
}
