/*
 * Shows a configurable home-style page inside a scroll view and switches the stored mall mid while
 * the page is open. onCreate stores mid "136", builds the scroll view through HomeModule and loads
 * mall info. HomeModule then hands back a JSON layout array, which setConfigData turns into
 * promotion, template and web-view blocks; their clicks go through ReconstructionUtil to
 * startItem. The pull-down refresh is ended by the promotion loader when the layout has no web
 * view, and otherwise by the web view reaching progress 100. Leaving by the header back button or
 * the back key stores mid "135" and finishes only after mall info has reloaded.
 */
package com.garravio.brinotra.lifehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.MallUtil;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.util.WebViewUtil;
import com.garravio.brinotra.util.app.XtjUtil;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.ScrollViewForHorizontalV2;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.home.HomeModule;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.PromotionsUtil;
import com.garravio.brinotra.widget.home.PromotionsWidget;
import com.garravio.brinotra.widget.home.ReconstructionUtil;
import com.garravio.brinotra.widget.home.TemplateFour;
import com.garravio.brinotra.widget.home.TemplateOne;
import com.garravio.brinotra.widget.home.TemplateTwo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 超级生活馆页面
 */
public class SuperLifeHouseActivity extends BaseActivity implements View.OnClickListener {

    /** Header */
    private Header header;

    private ScrollViewForHorizontalV2 scrollview;

    /**
     * Builds every block on the page; created in onCreate before initScroll needs it.
     */
    private HomeModule homeModule;

    private StartActivityUtil startUtil;

    /**
     * Set by the first pass of setConfigData when any layout entry is a web view; the promotion
     * loader reads it to leave ending the refresh to the web view. It is only ever set to true.
     */
    private boolean isHaveWebView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the content view is set and mall info is loaded, so getMallInfo(false)
        // runs with this mid in place.
        MallData.setMid(this, "136");
        setContentView(R.layout.superlifehouse_layout);
        homeModule = new HomeModule(this);
        startUtil = new StartActivityUtil(this);
        getView();
        setOnClickListener();
        initScroll();
        getMallInfo(false);
    }

    /**
     * With isNeedFinish true, shows a cancelable progress dialog and finishes the activity once
     * mall data arrives; with false, the load runs silently and its completion does nothing. The
     * dialog object is created in both cases but is only shown and dismissed when finishing.
     */
    private void getMallInfo(final boolean isNeedFinish) {
        final LoadingDialog dialog = new LoadingDialog();
        if (isNeedFinish) {
            dialog.progressDialogShowIsCancelable(this, "商场数据切换中");
        }
        new MallUtil().initMallInfo(this, new MallUtil.IDataLoadCompletedLinstener() {

            @Override
            public void onDataLoadCompleted(JSONObject jsonObject) {
                if (isNeedFinish) {
                    dialog.progressDialogDismiss();
                    finish();
                }
            }
        }, new MallUtil.MallConfigCompletedLinstener() {

            @Override
            public void onMallConfigCompleted() {

            }
        });
    }

    private void getView() {
        header = (Header) findViewById(R.id.header);
        header.setHeaderText(R.string.super_lifehouse_activity_super_lifehouse);
    }

    private void setOnClickListener() {
        header.setLeftClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Same exit path as the back key: switch to mid "135", then finish from getMallInfo's
        // completion callback rather than here.
        if (view.getId() == R.id.new_back) {
            MallData.setMid(this, "135");
            getMallInfo(true);
        }
    }

    /**
     * 下拉刷新控件的初始化以及数据请求方法
     */
    private void initScroll() {
        scrollview = (ScrollViewForHorizontalV2) findViewById(R.id.scrollview);
        // The view returned by initScrollView is inserted at ADD_VIEW_POSITION; its location
        // callback passes the layout array on to setConfigData.
        scrollview.addChild(homeModule.initScrollView(new HomeModule.AppItemLocationLintener() {

            @Override
            public void appItemLocation(JSONArray jsonArray) {
                setConfigData(jsonArray);
            }
        }), ScrollViewForHorizontalV2.ADD_VIEW_POSITION);
    }

    /**
     * Each entry's "t" picks the block kind and "s" the template number; a null array adds
     * nothing, and entries of other kinds are skipped. The first loop sets isHaveWebView before
     * any block is built, so a promotion load that finishes early already knows whether a web view
     * will end the refresh. Example: [{t: APP_LOCATION_SCROLL}, {t: APP_LOCATION_WEB_VIEW}] sets
     * the flag, so the refresh ends only at web-view progress 100.
     */
    public void setConfigData(JSONArray configObj) {
        if (configObj != null) {
            int length = configObj.length();
            for (int i = 0; i < length; i++) {
                int type = configObj.optJSONObject(i).optInt("t");
                if (type == HomeWidgetUtil.APP_LOCATION_WEB_VIEW) {
                    isHaveWebView = true;
                }
            }
            for (int i = 0; i < length; i++) {
                JSONObject jsono = configObj.optJSONObject(i);
                int t = jsono.optInt("t");
                int template = jsono.optInt("s");
                if (t == HomeWidgetUtil.APP_LOCATION_SCROLL) {
                    promotions(template);
                } else if (t == HomeWidgetUtil.APP_LOCATION_ITEM) {
                    template(template);
                } else if (t == HomeWidgetUtil.APP_LOCATION_WEB_VIEW) {
                    webView();
                }
            }
        }
    }

    /**
     * 添加模板滚动
     * 
     * @param template 模板
     */
    private void promotions(int template) {
        homeModule.initPromotions(new HomeWidgetUtil.IClickListener() {

            @Override
            public void clickListener(JSONObject jsonObject) {
                String tabId = jsonObject.optString("tabId");
                // Logs a RollingScreen action with the tab id and this anonymous listener's class
                // name, minus the "class " prefix that Class.toString adds.
                Common.uploadBehavior(SuperLifeHouseActivity.this, UserActions.UserActionEnum.RollingScreen, getClass().toString()
                        .replace("class ", ""), tabId);
                // Mid "136" is stored again before the item is opened.
                MallData.setMid(SuperLifeHouseActivity.this, "136");
                startItem(ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_SCROLL, jsonObject));
            }
        }, new PromotionsWidget.IChoiceClickListener() {

            @Override
            public void choiceClickListener() {
                Intent intent = new Intent(SuperLifeHouseActivity.this, NewWebViewActivity.class);
                // The page link carries type=1 and whatever mid Common.getMid reports at click
                // time.
                String url = Constant.WEBVIEW_URL + "selected/list?type=1&mid=" + Common.getMid(SuperLifeHouseActivity.this);
                intent.putExtra("url", url);
                intent.putExtra("preActivity", getLocalClassName());
                startActivity(intent);
            }
        }, new PromotionsWidget.ITouchClickListener() {

            @Override
            public void touchClickListener(JSONObject jsonObject) {

            }
        }, new PromotionsUtil.IDataLoadCompletedLinstener() {

            @Override
            public void onDataLoadCompleted(JSONObject jsonObject) {
                // Ends the refresh only when the layout has no web view, since otherwise the web
                // view's progress callback ends it.
                if (!isHaveWebView) {
                    scrollview.onRefreshComplete();
                }
            }
        });
    }

    /**
     * 添加模板区块
     * 
     * @param template 模板
     */
    private void template(int template) {
        // Only templates 1 and 2 build a block; any other "s" value adds nothing.
        if (template == 1) {
            homeModule.initTemplateOne(new HomeWidgetUtil.IClickListener() {

                @Override
                public void clickListener(JSONObject jsonObject) {
                    startItem(ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_ITEM, jsonObject));
                }
            }, new TemplateOne.IDataLoadCompletedLinstener() {

                @Override
                public void onDataLoadCompleted() {

                }
            });
        } else if (template == 2) {
            homeModule.initTemplateTwo(new HomeWidgetUtil.IClickListener() {

                @Override
                public void clickListener(JSONObject jsonObject) {
                    startItem(ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_ITEM, jsonObject));
                }
            }, new TemplateTwo.IDataLoadCompletedLinstener() {

                @Override
                public void onDataLoadCompleted() {

                }
            });
        }
    }

    /**
     * 添加Webview
     */
    private void webView() {
        Common.println(":::::::::::::::::::::::::::::::::::::::::::" + getUrl());
        // getUrl is evaluated a second time here. Web-view clicks are reconstructed as
        // APP_LOCATION_WEB_VIEW items, and the refresh ends when load progress reports exactly
        // 100.
        homeModule.initTemplateFour(getUrl(), true, new HomeWidgetUtil.IClickListener() {

            @Override
            public void clickListener(JSONObject jsonObject) {
                startItem(ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW, jsonObject));
            }
        }, new TemplateFour.IDataLoadCompletedLinstener() {

            @Override
            public void onDataLoadCompleted(int progress) {
                Common.println("progress::::::::::::::" + progress);
                if (progress == 100) {
                    scrollview.onRefreshComplete();
                }
            }

            @Override
            public void onHXServiceLinstener(String haveHXService, String im) {

            }
        }, new TemplateFour.ITitleChangedLinstener() {

            @Override
            public void onTitleChanged(String tabTitle) {

            }
        });
    }

    /**
     * Picks APP_LAPP_URL when XtjUtil reports that app type, when the mid is "61", or when
     * checkMall returns 89 or 121, and APP_TEMPLATE otherwise; both go through WebViewUtil.getUrl
     * with false.
     */
    private String getUrl() {
        return (XtjUtil.isXtjByAppType(this) || Common.getMid(this).equals("61") || Common.checkMall(this) == 89
                || Common.checkMall(this) == 121) ? WebViewUtil.getUrl(this, Constant.APP_LAPP_URL, false) : WebViewUtil
                .getUrl(this, Constant.APP_TEMPLATE, false);
    }

    /**
     * Every block click ends here; StartActivityUtil opens the target described by the
     * reconstructed JSON, and its sign-success callback is left empty.
     */
    private void startItem(JSONObject jsonObject) {
        startUtil.startActivity(jsonObject, new StartActivityUtil.SignSuccessLinstener() {

            @Override
            public void onSignSuccess() {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns true so the system does not finish the activity at once; the finish comes
        // later from getMallInfo(true). Other keys keep the default handling.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MallData.setMid(this, "135");
            getMallInfo(true);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
