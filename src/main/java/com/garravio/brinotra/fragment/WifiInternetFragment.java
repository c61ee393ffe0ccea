/*
 * Builds a screen with a titled header, a scrollable home-module area and a list of ten download
 * rows, and passes promotion taps back to the host through the IStartItem callback given at
 * construction. onCreateView inflates the layout and calls initView. initView wires the header,
 * adds HomeModule's scroll view and fills the download list. HomeModule later reports its item
 * layout through the location listener. setConfigData scans that array and, for every entry typed
 * as the scroll location, asks HomeModule to build promotions with item, choice and touch
 * listeners.
 */
package com.garravio.brinotra.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.home.HomeModule;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.PromotionsWidget;
import com.garravio.brinotra.widget.home.ReconstructionUtil;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The system re-creates fragments through the empty constructor, so after re-creation callback is
 * null and promotion taps are dropped by the null check in promotions.
 */
@SuppressLint("ValidFragment") public class WifiInternetFragment extends Fragment implements View.OnClickListener {
    private Header header;
    private Activity mActivity;
    private View v;
    private LinearLayout appDownloadLin;
    private LinearLayout lin;
    private HomeModule homeModule;
    /**
     * Receives the reconstructed item JSON when a promotion entry is tapped. It stays null when
     * the fragment is built through the empty constructor.
     */
    private IStartItem callback;
    private TextView keyToInternet;
    private TextView keyToInternetCheck;
    public WifiInternetFragment() {
    }
    public WifiInternetFragment(IStartItem callback) {
        super();
        this.callback = callback;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself. initView must run after this assignment, since every lookup goes
        // through v.
        v = inflater.inflate(R.layout.wifi_internet, container, false);
        initView();
        return v;
    }
    private void initView() {
        // getActivity is non-null here because onCreateView only runs while the fragment is
        // attached. The captured activity is later used for inflation, the promotions URL and
        // startActivity.
        mActivity = getActivity();
        // A new HomeModule is made on each view creation, so listeners from an earlier view are
        // not reused.
        homeModule = new HomeModule(mActivity);
        header = (Header) v.findViewById(R.id.header);
        keyToInternet = (TextView) v.findViewById(R.id.key_to_internet);
        keyToInternetCheck = (TextView) v.findViewById(R.id.key_to_internet_check);
        header.setHeaderText(R.string.wifi_internet_fragment_app_download_or_wife_internet);
        header.setLeftVisibility(View.GONE);
        lin = (LinearLayout) v.findViewById(R.id.lin);
        appDownloadLin = (LinearLayout) v.findViewById(R.id.app_download_lin);
        keyToInternet = (TextView) v.findViewById(R.id.key_to_internet);
        keyToInternetCheck = (TextView) v.findViewById(R.id.key_to_internet_check);
        // The listener fires later, once HomeModule has its layout array, so promotions are added
        // after this method has returned.
        lin.addView(homeModule.initScrollView(new HomeModule.AppItemLocationLintener() {
            @Override
            public void appItemLocation(JSONArray jsonArray) {
                setConfigData(jsonArray);
            }
        }));
        setClick();
        getAppDownloadData();
    }
    private void setClick() {
        keyToInternet.setOnClickListener(this);
        keyToInternetCheck.setOnClickListener(this);
    }
    /**
     * A null array is ignored. optInt yields 0 for a missing "t". Each matching entry calls
     * promotions again, so two scroll-location entries build promotions twice.
     */
    public void setConfigData(JSONArray jsonArray) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                int type = jsonObj.optInt("t");
                if (type == HomeWidgetUtil.APP_LOCATION_SCROLL) {
                    promotions();
                }
            }
        }
    }
    private void promotions() {
        // The fourth argument is passed as null; the first three listeners handle item taps, the
        // choice link and touches.
        homeModule.initPromotions(
                new HomeWidgetUtil.IClickListener(){
                    @Override
                    public void clickListener(JSONObject appItemJson) {
                        if (callback != null) {
                            // The tapped item JSON is converted with the scroll-location type
                            // before the host sees it, so the host receives the reconstructed
                            // object, not the raw entry.
                            callback.startItem(ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_SCROLL, appItemJson));
                        }
                    }
                },
                new PromotionsWidget.IChoiceClickListener() {
                    @Override
                    public void choiceClickListener() {
                        Intent intent = new Intent(mActivity, NewWebViewActivity.class);
                        // The URL is the web root plus the selected-list path with type=1 and the
                        // device mid from Common.getMid. NewWebViewActivity reads it from the
                        // "url" extra.
                        String url = Constant.BRINOTRA_WEB_ROOT_URL + "selected/list?type=1&mid=" + Common.getMid(mActivity);
                        intent.putExtra("url", url);
                        mActivity.startActivity(intent);
                    }
                },
                new PromotionsWidget.ITouchClickListener() {
                    @Override
                    public void touchClickListener(JSONObject appItemJson) {
                    }
                }
                , null
        );
    }
    private void getAppDownloadData() {
        // Clearing first keeps repeated calls from stacking rows: two calls still leave exactly
        // ten rows.
        appDownloadLin.removeAllViews();
        for (int i=0;i<10;i++){
            // Inflating with a null parent drops the item root's layout_ attributes, so addView
            // applies LinearLayout's default parameters.
            View view=LayoutInflater.from(mActivity).inflate(R.layout.app_download_item,null);
            NetworkImageView img= (NetworkImageView) view.findViewById(R.id.img);
            TextView name= (TextView) view.findViewById(R.id.name);
            TextView info= (TextView) view.findViewById(R.id.info);
            View app_download_item_right= view.findViewById(R.id.app_download_item_right);
            // Only the info text is set; the image and name keep the values from the item layout.
            info.setText(R.string.wifi_internet_fragment_version_suitable_android_system);
            app_download_item_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            appDownloadLin.addView(view);
        }
    }
    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id, covering the two key TextViews registered in setClick.
        if (v.getId()==R.id.key_to_internet){
        }else if (v.getId()==R.id.key_to_internet_check){
        }
    }
    /**
     * Implemented by the host to open an item from the JSON produced by ReconstructionUtil.
     */
    public interface IStartItem{
        void startItem(JSONObject jsonObject);
    }
}
