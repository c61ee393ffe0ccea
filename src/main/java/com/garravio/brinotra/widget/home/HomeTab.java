/*
 * Creates the home tab bar and fills it once tab data arrives. initHomeTab inflates the widget and
 * requests data through HomeTabUtil. The callback initializes the widget first and then notifies
 * the caller's listener. selectItem is safe to call early, while setMyStatus needs initHomeTab to
 * have run.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;

/**
 * @desc 首页TabView
 */
public class HomeTab {

    private Context context;
    private HomeTabWidget homeTabWidget;

    public View initHomeTab(Context context, HomeWidgetUtil.IClickListener clickListener, IDataLoadCompletedLinstener linstener) {
        this.context = context;
        // The layout's root must be a HomeTabWidget, or the cast fails.
        homeTabWidget = (HomeTabWidget) LayoutInflater.from(context).inflate(R.layout.home_tab, null);
        getData(clickListener, linstener);
        return homeTabWidget;
    }

    public void selectItem(int position) {
        // Before initHomeTab the widget is null, and the selection is ignored.
        if (homeTabWidget != null) {
            homeTabWidget.tabItemSelect(position);
        }
    }

    public void setMyStatus(int status) {
        // Unlike selectItem, this has no null check, so it must follow initHomeTab.
        homeTabWidget.changeMyState(status);
    }

    private void getData(final HomeWidgetUtil.IClickListener itemClickListener, final IDataLoadCompletedLinstener linstener) {
        HomeTabUtil.getHomeTabData(context, new HomeTabUtil.IDataLoadCompletedLinstener() {
            @Override
            public void onDataLoadCompleted(JSONArray jsonArray, String bgColor, String lineBgColor, String resBg) {
                Common.println("getHomeTabData:" + jsonArray + ":bgColor:" + bgColor);
                // A null array skips both the widget setup and the caller's listener, so the
                // caller hears nothing. Otherwise the widget is initialized first, so the listener
                // sees a ready tab bar.
                if (jsonArray != null) {
                    homeTabWidget.init(jsonArray, bgColor, lineBgColor, resBg, itemClickListener);
                    linstener.onDataLoadCompleted(jsonArray);
                }
            }
        });
    }

    public interface IDataLoadCompletedLinstener {
        void onDataLoadCompleted(JSONArray jsonArray);
    }
}
