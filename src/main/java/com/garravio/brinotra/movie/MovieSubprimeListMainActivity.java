/*
 * Shows one film's screenings at one cinema, split over three day tabs or, in presale mode, a
 * single presale-date list. onCreate reads the film, cinema and day from the "data" intent extra,
 * then getViews builds the header and either the presale list or the tab bar. Each tab click calls
 * setFragment, which creates that day's fragment on first use and then shows only its container.
 * The fragments stay attached in three separate FrameLayouts, so switching tabs only swaps
 * visibility and keeps each list as it was loaded.
 */
package com.garravio.brinotra.movie;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieSubprimeListMainActivity extends BaseFragmentActivity implements View.OnClickListener {


    private Header mHeader;
    private String[] txtArr;// 顶部三个tab名称数组变量
    private String cinemaName;
    private String movieName;
    /**
     * False makes the tips strip visible; the value is also handed to every day fragment.
     */
    private boolean isBooking;
    private int fid;
    private int sid;
    /**
     * Steers the first screen: "presell" switches getViews to presale mode, and "today" or
     * "tomorrow" pick the first tab in onCreate.
     */
    private String day;
    /**
     * Presale date, appended to the preticket text and passed to the today fragment as its query
     * date.
     */
    private String pr;
    // const
    private String today = "today";
    private String tomorrow = "tomorrow";
    private String acquired = "acquired";
    // ui
    private TabWidget tab;
    private FrameLayout todayFra;
    private FrameLayout tomorrowFra;
    private FrameLayout acquiredFra;
    /**
     * Holds only the latest transaction; every switch begins and commits a new one.
     */
    private FragmentTransaction ft;
    // Fragment
    private MovieTodayFragment todayFragment;
    private MovieTomorrowFragment tomorrowFragment;
    private MovieAcquiredFragment acquiredFragment;
    private LinearLayout tipsLin;

    private LinearLayout presellDate;
    private TextView presellDateText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_subprime_list_main);
        //读取多语言  三个tab的名字数组
        txtArr = new String[]{Common.formatToDateTime(Common.getToday(), getResources().getString(R.string.movie_subprime_list_main_activity_today) + "\n", "MM/dd"), Common.formatToDateTime(Common.getTomorrow(), getResources().getString(R.string.movie_subprime_list_main_activity_tomorrow) + "\n", "MM/dd"), Common.formatToDateTime(Common.getAcquired(), getResources().getString(R.string.movie_subprime_list_main_activity_after_tomorrow) + "\n", "MM/dd")};


        // Missing keys fall back to the optX defaults: "" for strings, 0 for ids and false for
        // isBooking.
        String str = getIntent().getStringExtra("data");
        try {
            JSONObject mObject = new JSONObject(str);
            movieName = mObject.optString("name");
            cinemaName = mObject.optString("cinemaName");
            fid = mObject.optInt("fid");
            sid = mObject.optInt("sid");
            day = mObject.optString("day");
            pr = mObject.optString("pr");
            isBooking = mObject.optBoolean("isBooking");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // getViews must run after parsing, since it reads movieName, day and pr, and before
        // setOnClickListener, which needs mHeader.
        getViews();
        setOnClickListener();


        if (!isBooking) {
            tipsLin.setVisibility(View.VISIBLE);
        } else {
            tipsLin.setVisibility(View.GONE);
        }

        // This default is applied after getViews, so getViews only ever tests the raw value for
        // "presell".
        if (TextUtils.isEmpty(day)) {
            day = "today";
        }
        // Only "today" and "tomorrow" pick a tab here; "presell" was already handled in getViews
        // without a tab bar.
        if (day.equals("today")) {
            setFragment(today);
            tab.setTabSelect(0);
        } else if (day.equals("tomorrow")) {
            setFragment(tomorrow);
            tab.setTabSelect(1);
        }

    }

    public void getViews() {
        tipsLin = (LinearLayout) findViewById(R.id.tips_lin);

        presellDate = (LinearLayout) findViewById(R.id.presell_date);
        presellDateText = (TextView) findViewById(R.id.presell_date_text);

        todayFra = (FrameLayout) findViewById(R.id.fra_today);
        tomorrowFra = (FrameLayout) findViewById(R.id.fra_tomorrow);
        acquiredFra = (FrameLayout) findViewById(R.id.fra_acquired);


        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(movieName);

        tab = (TabWidget) findViewById(R.id.tab);
        // Presale mode hides the tab bar and shows a single today-container list queried by pr
        // rather than by today's date.
        if (day.equals("presell")) {
            tab.setVisibility(View.GONE);
            presellDate.setVisibility(View.VISIBLE);
            presellDateText.setText(getResources().getString(R.string.movie_subprime_list_main_activity_preticket) + pr);
            todayFragment = new MovieTodayFragment(fid, sid, movieName, cinemaName, isBooking, pr);
            FragmentManager fm = getSupportFragmentManager();
            ft = fm.beginTransaction();
            // The tag is "today" and todayFragment is set, so a later setFragment(today) would
            // find it and not replace it.
            ft.replace(R.id.fra_today, todayFragment, today);
            // commitAllowingStateLoss also commits after the activity's state was saved, at the
            // cost of the change possibly not being restored.
            ft.commitAllowingStateLoss();
            todayFra.setVisibility(View.VISIBLE);
        } else {
            // Click indexes 0, 1 and 2 map to today, tomorrow and acquired; any other index is
            // ignored.
            tab.init(txtArr, new TabWidget.IOnItemClickListener() {

                @Override
                public void itemCilck(int index) {
                    if (index == 0) {
                        setFragment(today);
                    } else if (index == 1) {
                        setFragment(tomorrow);
                    } else if (index == 2) {
                        setFragment(acquired);
                    }
                }
            });
        }
    }

    // 点击事件
    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
    }

    // 切换刷新事件
    public void setFragment(String tabId) {
        // Each tab's fragment is added once into its own container; for example, a second click on
        // index 1 finds tomorrowFragment set, commits an empty transaction and only makes
        // fra_tomorrow visible again.
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        if (tabId.equalsIgnoreCase(today)) {
            if (todayFragment == null) {
                todayFragment = new MovieTodayFragment(fid, sid, movieName, cinemaName, isBooking);
                ft.replace(R.id.fra_today, todayFragment, today);
            }
        } else if (tabId.equalsIgnoreCase(tomorrow)) {
            if (tomorrowFragment == null) {
                tomorrowFragment = new MovieTomorrowFragment(fid, sid, movieName, cinemaName, isBooking);
                ft.replace(R.id.fra_tomorrow, tomorrowFragment, tomorrow);
            }
        } else if (tabId.equalsIgnoreCase(acquired)) {
            if (acquiredFragment == null) {
                acquiredFragment = new MovieAcquiredFragment(fid, sid, movieName, cinemaName, isBooking);
                ft.replace(R.id.fra_acquired, acquiredFragment, acquired);
            }
        }
        ft.commitAllowingStateLoss();
        // Visibility is set after the commit, so the container shows whether its fragment was just
        // added or already present.
        setViewVisibility(tabId);
    }

    // 只显示当前tab对应的Fragment容器
    private void setViewVisibility(String tabId) {
        Common.println("setViewVisibility:" + tabId);
        // All three are hidden first, so at most one container is visible; an unknown tab id
        // leaves all three hidden.
        todayFra.setVisibility(View.GONE);
        tomorrowFra.setVisibility(View.GONE);
        acquiredFra.setVisibility(View.GONE);
        if (tabId.equalsIgnoreCase(today)) {
            todayFra.setVisibility(View.VISIBLE);
        } else if (tabId.equalsIgnoreCase(tomorrow)) {
            tomorrowFra.setVisibility(View.VISIBLE);
        } else if (tabId.equalsIgnoreCase(acquired)) {
            acquiredFra.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View arg0) {
        // Only a view with id new_back finishes the activity; clicks from other views are ignored.
        switch (arg0.getId()) {
            case R.id.new_back:
                this.finish();
                break;
        }
    }
}
