/*
 * Shows the member's consumption log, optionally filtered to one month. onCreate runs getView,
 * which shows the calendar bar only when checkMall returns 97 and labels it with the current year
 * and month. It then sets the listeners and calls getData, which builds a fresh list, adapter and
 * PullToRefresh view and adds that view into lin. Picking a date in the dialog updates cYear,
 * cMonth, bd and ed, clears lin and calls getData again, so a new list view replaces the old one.
 * The bd/ed range is sent only when getMid returns "103".
 */
package com.garravio.brinotra.vipcard;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 此类功能:消费查询
 */
public class MallVipConsumeQueryActivityV2 extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = "======== MallVipConsumeQueryActivityV2 ========\n";
    // 返回键，标题
    private Header header;

    private RelativeLayout calendarRel;
    private TextView yearTxt;
    private TextView monthTxt;
    private TextView calendarImgBtn;

    private DatePickerUtil dateUtil;
    /**
     * Overwritten in getView with the current year and month before any use; cMonth then holds a
     * 1-based month.
     */
    private int cYear = 2015;
    private int cMonth = 3;

    // 加载pull的布局
    private LinearLayout lin;
    private ArrayList<JSONObject> arrayList;
    private MallVipConsumeQueryAdapter mAdapter;
    /**
     * Empty bd and ed mean no month has been picked yet; getData then fills both from today.
     */
    private String bd = "";
    private String ed = "";

    /**
     * 功能:初始化布局
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consume_query_activity_v2);
        Common.println(TAG);
        getView();

        setOnClickListener();

        getData();
    }

    /**
     * 功能:获取控件
     */
    private void getView() {
        header = (Header) findViewById(R.id.header);

        calendarRel = (RelativeLayout) findViewById(R.id.calendar_widget_rel);
        yearTxt = (TextView) findViewById(R.id.year_txt);
        monthTxt = (TextView) findViewById(R.id.month_txt);
        calendarImgBtn = (TextView) findViewById(R.id.calender_img);

        lin = (LinearLayout) findViewById(R.id.lin);

        header.setHeaderText(R.string.mall_vip_consume_query_activity_v2_consume_log);

        if (Common.checkMall(this) == 97) {
            calendarRel.setVisibility(View.VISIBLE);
        } else {
            calendarRel.setVisibility(View.GONE);
        }
        Time mTime = new Time();
        mTime.setToNow();
        cYear = mTime.year;
        // Time.month counts from 0, so 1 is added: a month field of 2 gives cMonth 3.
        cMonth = mTime.month + 1;
        yearTxt.setText(cYear + getResources().getString(R.string.mall_vip_consume_query_activity_v2_year));
        monthTxt.setText(cMonth + getResources().getString(R.string.mall_vip_consume_query_activity_v2_month));

    }

    private void setOnClickListener() {
        header.setLeftClickListener(this);
        calendarImgBtn.setOnClickListener(this);
    }

    private void getData() {
        // A new list and adapter on every call make a re-query start from an empty list instead of
        // adding to the earlier results.
        arrayList = new ArrayList<JSONObject>();
        mAdapter = new MallVipConsumeQueryAdapter(this, arrayList);

        Map<String, String> map = new HashMap<String, String>();

        if (Common.getMid(this).equals("103")) {
            // Defaults are applied only when both bounds are still empty, setting each to today's
            // date formatted as "yyyy-MM".
            if (bd.equals("") && ed.equals("")) {
                String today = Common.getToday();
                bd = Common.formatDate(today, "yyyy-MM");
                ed = Common.formatDate(today, "yyyy-MM");
            }
            Common.println(TAG + "选择日期: " + bd);

            // bd and ed carry the same month, so the query covers a single month.
            map.put("bd", bd);
            map.put("ed", ed);
        }

        PullToRefresh mr = new PullToRefresh(this);
        View view = mr.getView(Constant.QUERY_CONSUME, map, arrayList,
                mAdapter, new PullToRefresh.IPullToRefreshListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {

                    }

                    @Override
                    public void onDataLoaded(JSONObject jsonObject,
                                             ArrayList<JSONObject> mArrayList) {
                        arrayList = mArrayList;
                    }
                });
        lin.addView(view);
    }

    /**
     * 功能:控件事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_back:// 返回
                finish();
                break;
            case R.id.calender_img:
                openDateDialog();
                break;
        }
    }

    private void openDateDialog() {
        // A new DatePickerUtil is made on every click, and the dialog opens on the year and month
        // currently shown.
        dateUtil = new DatePickerUtil(this);
        dateUtil.shareDialog(cYear, cMonth);

        dateUtil.setOnDateChangedListener(new DatePickerUtil.OnDateChangedListener() {
            @Override
            public void onDateTimeChanged(int year, int month, int day) {
                cYear = year;
                cMonth = month;
                // The month is concatenated without padding: year 2015 and month 3 give "2015-3".
                bd = cYear + "-" + cMonth;
                ed = cYear + "-" + cMonth;

                yearTxt.setText(cYear + getResources().getString(R.string.mall_vip_consume_query_activity_v2_year));
                monthTxt.setText(cMonth + getResources().getString(R.string.mall_vip_consume_query_activity_v2_month));
                // The old list view is removed first; getData adds a new one, and without this the
                // lists would stack inside lin.
                lin.removeAllViews();
                getData();
            }
        });
    }

}
