/*
 * Assembles the home screen's sections inside one LinearLayout. initScrollView inflates its own
 * container, while addView adopts the caller's. Either one stores the container and a location
 * listener, then runs getConfigData, which picks a layout description from an asset file and
 * passes it to that listener. Each init method creates one widget and appends its view to the
 * stored container, so sections appear in call order. The Wi-Fi row has its own state:
 * setWifiAuthInfo records what the row's click handler reads later, and the mark setters need
 * initInternetMark to have run first.
 */
package com.garravio.brinotra.widget.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.GroupConfig;
import com.garravio.brinotra.data.BrinotraAppStyleData;
import com.garravio.brinotra.internet.WifiAuthActivityV3;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.widget.areaPicker.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeModule {

    private Context context;

    private LinearLayout lin;

    /**
     * Lets templateFourVisibility and templateFourReload reach the most recently created template.
     * Both need an initTemplateFour overload to have run, and each new call replaces the earlier
     * reference.
     */
    private TemplateFour mTemplateFour = null;

    private View   internetMarkView;
    private RelativeLayout homeWifiRel;
    private TextView       mark;
    private ImageView      close;

    private boolean isAuthRequired = false;      //该shop是否需要认证
    private boolean isConnectionAuthWifi = false;//手机是否连接认证Wifi


    /**
     * Only setWifiAuthInfo sets this to true, so until then a click on the Wi-Fi row only shows a
     * toast.
     */
    private boolean isReceiveWifiInfo = false;

    /**
     * Set by setWifiAuthInfo; the click handler compares it with the current SSID and passes it to
     * the auth screen as the "ssid" extra.
     */
    private String SSID;

    public HomeModule(Context context) {
        this.context = context;
    }


    /**
     * The listener is stored before getConfigData runs, because getConfigData may call it
     * synchronously. The returned layout is the inner lin, not the inflated root.
     */
    public LinearLayout initScrollView(AppItemLocationLintener appItemLocationLintener) {
        this.appItemLocationLintener = appItemLocationLintener;

        View homeModuleView = LayoutInflater.from(context).inflate(R.layout.home_module, null);
        lin = (LinearLayout) homeModuleView.findViewById(R.id.lin);

        getConfigData();

        return lin;
    }


    /**
     * Works like initScrollView but uses the caller's container instead of inflating one.
     */
    public void addView(LinearLayout lin, AppItemLocationLintener appItemLocationLintener) {
        this.appItemLocationLintener = appItemLocationLintener;

        this.lin = lin;

        getConfigData();
    }


    public void initPromotions(HomeWidgetUtil.IClickListener promotionsItemClickListener, PromotionsWidget.IChoiceClickListener choiceClickListener,
                               PromotionsWidget.ITouchClickListener touchListener, PromotionsUtil.IDataLoadCompletedLinstener dataLoadCompletedListener) {
        lin.addView(new Promotions(context).initPromotions(promotionsItemClickListener, choiceClickListener, touchListener, dataLoadCompletedListener));
    }

    public void initTemplateOne(HomeWidgetUtil.IClickListener itemClickListener, TemplateOne.IDataLoadCompletedLinstener compleatedListener) {
        lin.addView(new TemplateOne(context).initTemplateOne(itemClickListener, compleatedListener));
    }

    public void initTemplateTwo(HomeWidgetUtil.IClickListener itemClickListener, TemplateTwo.IDataLoadCompletedLinstener compleatedListener) {
        lin.addView(new TemplateTwo(context).initTemplateTwo(itemClickListener, compleatedListener));
    }

    public void initTemplateFour(String photo, boolean tm, HomeWidgetUtil.IClickListener itemClickListener
            , TemplateFour.IDataLoadCompletedLinstener compleatedListener, TemplateFour.ITitleChangedLinstener titleChangedLinstener) {
        mTemplateFour = new TemplateFour(context);
        View templateFour = mTemplateFour.initTemplateFour(photo, tm, itemClickListener, compleatedListener, titleChangedLinstener);

        // removeView has no effect when the view is not already a child of lin, so a freshly built
        // template view is simply appended at the end.
        lin.removeView(templateFour);
        lin.addView(templateFour);
    }

    /**
     * Adds to the given layout instead of the stored lin, but still replaces mTemplateFour.
     */
    public void initTemplateFour(String photo, LinearLayout lin, boolean tm, HomeWidgetUtil.IClickListener itemClickListener
            , TemplateFour.IDataLoadCompletedLinstener compleatedListener, TemplateFour.ITitleChangedLinstener titleChangedLinstener) {
        mTemplateFour = new TemplateFour(context);
        View templateFour = mTemplateFour.initTemplateFour(photo, tm, itemClickListener, compleatedListener, titleChangedLinstener);

        lin.removeView(templateFour);
        lin.addView(templateFour);
    }

    public void templateFourVisibility(int visibility){
        mTemplateFour.setVisibility(visibility);
    }

    public void templateFourReload(){
        mTemplateFour.reload();
    }

    public void initActivityModel(HomeWidgetUtil.IClickListener itemClickListener) {
        lin.addView(new ActivityTwoModel(context).initActivityTwoModel(itemClickListener));
    }

    public void initGrouponAndSale(HomeWidgetUtil.IClickListener itemClickListener) {
        lin.addView(new GrouponAndSale(context).init(itemClickListener));
    }

    /**
     * @param isAuthRequired      是否需要认证
     * @param isConnectionAuthWifi 是否是认证的WIFI
     */
    public void setWifiAuthInfo(boolean isAuthRequired, boolean isConnectionAuthWifi, String ssid) {
        this.isAuthRequired = isAuthRequired;
        this.isConnectionAuthWifi = isConnectionAuthWifi;
        this.SSID = ssid;
        // Switches the click handler from the toast to the auth flow.
        this.isReceiveWifiInfo = true;
    }

    public void initInternetMark() {
        // The row gets fixed icons and prompt text and is appended to lin. setInitInternetMarkGone
        // and setInitInternetMarkVisible use these views, so they must run after this method.
        internetMarkView = LayoutInflater.from(context).inflate(R.layout.home_wifi_layout, null);
        homeWifiRel = (RelativeLayout) internetMarkView.findViewById(R.id.home_wifi_rel);
        mark = (TextView) internetMarkView.findViewById(R.id.wifi_message);
        close = (ImageView) internetMarkView.findViewById(R.id.wifi_close);

        close.setImageResource(R.drawable.ic_wxc_free_wifi_arrow);
        mark.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_wxc_free_wifi), null, null, null);
        mark.setText(context.getResources().getText(R.string.home_fragment_internet_click_add));

        homeWifiRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isReceiveWifiInfo) {
                    Toast.makeText(context, context.getResources().getString(R.string.start_activity_util_no_connect_mall_wife), Toast.LENGTH_SHORT).show();
                } else {
                    // On the auth Wi-Fi, the auth screen opens only when the current SSID does not
                    // contain the stored one; otherwise the click does nothing. Off that Wi-Fi,
                    // the screen opens on every click. Both launches use request code 1048, and
                    // the cast requires context to be an Activity.
                    if (isConnectionAuthWifi) {
                        String ssid = SystemInfoUtil.getSSID(context);
                        if (!ssid.contains(SSID)) {
                            Intent intent = new Intent(context, WifiAuthActivityV3.class);
                            intent.putExtra("ssid", SSID);
                            ((Activity) context).startActivityForResult(intent, 1048);
                        }
                    } else {
                        Intent intent = new Intent(context, WifiAuthActivityV3.class);
                        intent.putExtra("ssid", SSID);
                        ((Activity) context).startActivityForResult(intent, 1048);
                    }
                }
            }
        });

        lin.addView(internetMarkView);
    }

    public void setInitInternetMarkGone() {
        // Only the arrow icon is hidden; the row stays visible, and its text changes to the joined
        // message.
        close.setVisibility(View.GONE);
        mark.setText(context.getResources().getText(R.string.home_fragment_successfully_joined_free_wife));
    }

    public void setInitInternetMarkVisible() {
        homeWifiRel.setVisibility(View.VISIBLE);
    }

    public void initRecommend(HomeWidgetUtil.IClickListener itemClickListener){
        lin.addView(new Recommend(context).init(itemClickListener));
    }

    /**
     * Picks one of three asset files. When Common.checkMall returns 113, app style 1 selects one
     * file and any other style selects a second; every other result selects AppItemLocation.json.
     */
    private void getConfigData() {
        String appItemLocationJson = "";

        if (Common.checkMall(context) == 113) {
            if (BrinotraAppStyleData.getBrinotraAppStyle(context) == 1) {
                appItemLocationJson = FileUtil.readAssets(context, "TaobaoAppItemLocation.json");
            } else {
                appItemLocationJson = FileUtil.readAssets(context, "MetroAppItemLocation.json");
            }
        } else {
            appItemLocationJson = FileUtil.readAssets(context, "AppItemLocation.json");
        }

        boolean isAppItemLocationData = false;
        try {
            JSONArray conditionArray = new JSONArray(appItemLocationJson);

            JSONArray dataJsonArray = null;

            // Every entry is scanned. An entry whose "mid" equals Common.getMid clears lin and
            // passes its "d" array to the listener at once, and duplicate matches repeat this. For
            // group malls, the entry matching the R.string.mid resource is remembered, with the
            // last match winning.
            if (conditionArray.length() > 0) {
                for (int i = 0; i < conditionArray.length(); i++) {
                    JSONObject jsonObject = conditionArray.optJSONObject(i);
                    if (jsonObject.optString("mid").equals(Common.getMid(context))) {
                        lin.removeAllViews();
                        appItemLocationLintener.appItemLocation(jsonObject.optJSONArray("d"));
                        isAppItemLocationData = true;
                    }

                    if (GroupConfig.isGroupMall(context)) {
                        String mid = context.getResources().getString(R.string.mid);
                        if (jsonObject.optString("mid").equals(mid)) {
                            dataJsonArray = jsonObject.optJSONArray("d");
                        }
                    }
                }
                // The group entry is used only as a fallback when no entry matched Common.getMid.
                // If no group entry was found either, the listener is never called and lin keeps
                // its views.
                if(!isAppItemLocationData) {
                    if (dataJsonArray != null) {
                        appItemLocationLintener.appItemLocation(dataJsonArray);
                    }
                }
            }
        } catch (JSONException e) {
            // Unparseable asset text is only printed, and lin is left as it was.
            e.printStackTrace();
        }
    }

    /**
     * Must be set before getConfigData runs, which is why both entry points store it first.
     */
    private AppItemLocationLintener appItemLocationLintener;

    public interface AppItemLocationLintener {
        void appItemLocation(JSONArray appItemLocationArray);
    }

}
