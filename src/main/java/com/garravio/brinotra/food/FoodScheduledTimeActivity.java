/*
 * Lets the user pick a date on a calendar and a half-hour time slot, then returns both as one
 * string. getData posts the store id and turns the two "HH:mm-HH:mm" ranges in the response into
 * slots through getTime, formatTime and timePlus. Each slot gets an index id that runs across both
 * ranges. A tapped slot is kept in data; the header's right button checks data, joins the slot
 * with the calendar's selected date and returns it with result code TIME. The back and next arrows
 * page the calendar by a month and update the date title.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.calendarv2.CalendarView;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预定时间点
 */
public class FoodScheduledTimeActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Header mHeader;
    private GridView mGridView;
    private ImageView back;
    private ImageView next;
    private TextView time;
    private CalendarView calendar;
    private FoodScheduledTimeAdapter mAdapter;
    private LoadingView mLoadingView;

    private List<JSONObject> list;
    private int selectId = -1;
    private int sid = -1;
    /**
     * JSON text of the chosen slot; while it is empty the user cannot confirm. It is filled either
     * by a tap or by a pre-selected id matched in the response.
     */
    private String data = "";

    /**
     * Result code for the returned date and slot. It differs from PERSON (100) and SIT (200).
     */
    public static final int TIME = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_scheduled_time_activity);
        sid = getIntent().getIntExtra("sid", -1);
        selectId = getIntent().getIntExtra("selectId", -1);
        getViews();
        // initDate must run after getViews, because it writes into the time title that getViews
        // finds.
        initDate();
        setOnClickListener();
        setAdapter();
        getData();
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.food_scheduled_time_activity_header_text);
        mHeader.setRightText(R.string.food_scheduled_time_activity_confirm);
        back = (ImageView) findViewById(R.id.back);
        next = (ImageView) findViewById(R.id.next);
        time = (TextView) findViewById(R.id.time);
        mGridView = (GridView) findViewById(R.id.grid);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
        mHeader.setRightClickListener(this);
        mGridView.setOnItemClickListener(this);
        back.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    private void initDate() {
        calendar = (CalendarView) findViewById(R.id.calendar);
        calendar.setOnItemClickListener(new calendarItemClickListener());
        // The title starts at the calendar's own selected date, written as year-month-day without
        // zero padding.
        time.setText(formatDate(calendar.getSelectDate()));
    }

    private void setAdapter() {
        list = new ArrayList<JSONObject>();
        mAdapter = new FoodScheduledTimeAdapter(this, list);
        mGridView.setAdapter(mAdapter);
    }

    private void getData() {
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap();
        map.put("sid", sid + "");
        WebAPI.getInstance(this).requestPost(Constant.GET_SCHEDULED_TIME, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                mLoadingView.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = CheckCallback.checkHttpResult(FoodScheduledTimeActivity.this, jsonObject);
                    if (result == 1) {
                        jsonObject = jsonObject.optJSONObject("d");
                        // getString throws JSONException when "bl" or "bd" is missing. The catch
                        // below handles it, so no slots are added.
                        String am = jsonObject.getString("bl");
                        String pm = jsonObject.getString("bd");
                        // Slots are built when either range is non-empty. When both are empty, the
                        // no-data view is shown.
                        if (!TextUtils.isEmpty(am) || !TextUtils.isEmpty(pm)) {
                            List<String> timeList = getTime(am, pm);
                            for (int i = 0; i < timeList.size(); i++) {
                                JSONObject jo = new JSONObject();
                                // Ids are positions across both ranges joined, with the "bl" slots
                                // first. Example: with 5 "bl" slots, the first "bd" slot has id 5.
                                // The caller's selectId is matched against this index.
                                jo.put("id", i);
                                jo.put("n", timeList.get(i));
                                if (selectId == -1) {
                                    jo.put("t", 0);
                                } else {
                                    if (jo.optInt("id") == selectId) {
                                        jo.put("t", 1);
                                        // A pre-selected slot also fills data, so the user can
                                        // confirm without tapping.
                                        data = jo.toString();
                                    }
                                }
                                list.add(jo);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else if (TextUtils.isEmpty(am) && TextUtils.isEmpty(pm)) {
                            mLoadingView.setNoData();
                        }
                    } else if (result == -2) {
                        // 显示失败页面
                        mLoadingView.setMessage(CheckCallback.getMessage(FoodScheduledTimeActivity.this, jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingView.setShowLoading(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.new_share) {
            // Confirm is refused with a toast until data holds a slot.
            if (TextUtils.isEmpty(data)) {
                Toast.makeText(FoodScheduledTimeActivity.this, R.string.food_scheduled_time_activity_choose_time,
                        Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String n = jsonObject.optString("n");
                    // Only "n" and "id" are read from data, so its "t" value has no effect.
                    int selectId = jsonObject.optInt("id");
                    Calendar c = calendar.getSelectDate();
                    // Calendar.MONTH is zero-based, hence the +1. The fields are not zero-padded,
                    // and the slot follows a space, giving year-month-day HH:mm.
                    String str = c.get(c.YEAR) + "-" + (c.get(c.MONTH) + 1) + "-" + c.get(c.DAY_OF_MONTH);
                    Common.println("str:" + str + " " + n + ":00:selectId:" + selectId);
                    Intent intent = new Intent();
                    intent.putExtra("data", str + " " + n);
                    // selectId is returned under the same key this screen reads at start, so
                    // passing it back in pre-checks the same slot.
                    intent.putExtra("selectId", selectId);
                    setResult(TIME, intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.back) {
            // Each arrow moves the calendar by one month and shows the date it returns in the
            // title.
            time.setText(formatDate(calendar.getPreviousMonth()));
        } else if (v.getId() == R.id.next) {
            time.setText(formatDate(calendar.getNextMonth()));
        }
    }

    private String formatDate(Calendar calendar) {
        // Example: a Calendar on day 5 with MONTH 2 gives "<year>-3-5".
        String str = calendar.get(calendar.YEAR) + "-" + (calendar.get(calendar.MONTH) + 1) + "-" + calendar.get(calendar.DAY_OF_MONTH);
        Common.println("str:" + str);
        return str;
    }

    private List<String> getTime(String am, String pm) {
        Common.println("am:" + am + ":pm:" + pm);
        List<String> list = new ArrayList<String>();
        // A range is skipped when it is empty or just "-". Otherwise it is split at its first dash
        // into begin and end times.
        if (!TextUtils.isEmpty(am) && !am.equals("-")) {
            String beginAM = am.substring(0, am.indexOf("-"));
            String endAM = am.substring(am.indexOf("-") + 1, am.length());
            List<String> listAM = formatTime(beginAM, endAM);
            for (int i = 0; i < listAM.size(); i++) {
                list.add(listAM.get(i));
            }
        }
        if (!TextUtils.isEmpty(pm) && !pm.equals("-")) {
            String beginPM = pm.substring(0, pm.indexOf("-"));
            String endPM = pm.substring(pm.indexOf("-") + 1, pm.length());
            List<String> listPM = formatTime(beginPM, endPM);
            for (int i = 0; i < listPM.size(); i++) {
                list.add(listPM.get(i));
            }
        }
        for (int i = 0; i < list.size(); i++) {
            Common.println(":::::::::::" + list.get(i));
        }
        return list;
    }

    private List<String> timePlus(String time, int size) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        List<String> list = new ArrayList<String>();
        try {
            Date date = format.parse(time);
            // Times parse onto one base day, so a 30-minute step past midnight wraps, e.g. "23:30"
            // then "00:00". Dividing by 1000 and multiplying back keeps whole seconds only.
            long Time = (date.getTime() / 1000) ;
            date.setTime(Time * 1000);
            list.add(formatter.format(date));
            // Returns size+1 times: the begin time, then size steps of 30 minutes, each formatted
            // back to HH:mm.
            for (int i = 0; i < size; i++) {
                Time = (date.getTime() / 1000) + 30 * 60;
                date.setTime(Time * 1000);
                list.add(formatter.format(date));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return list;
    }

    // 比较时间大小(忽略日期)
    public int checkToDate(String s1) {
        // The argument and the current time are both reduced to HH:mm and parsed onto the same
        // base day, so compareTo orders them by time of day only. The result is negative when s1
        // is earlier than now. On a parse failure the message is printed, and a calendar that was
        // not set keeps the current instant.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String s2 = df.format(new Date());
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c1.setTime(df.parse(s1));
            c2.setTime(df.parse(s2));
        } catch (ParseException e) {
            System.err.println("格式不正确");
        }
        return c1.compareTo(c2);
    }

    private List<String> formatTime(String begin, String end) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date beginDate = null;
        Date endDate = null;
        try {
            // If parsing fails, the range gives no slots.
            beginDate = sdf.parse(begin);
            endDate = sdf.parse(end);
        } catch (ParseException e) {
            e.printStackTrace();
            return new ArrayList<String>();
        }
        // 得到日期相差的分钟
        long minute1 = (endDate.getTime() - beginDate.getTime()) / 1000 / 60;
        // Integer division drops a partial half-hour, and a negative span adds no steps.
        // "11:00-13:00" gives 120 minutes, size 4, and five slots ending at 13:00. "13:00-13:45"
        // gives size 1 and slots 13:00 and 13:30. "14:00-13:00" gives -60, size -2, and only
        // 14:00.
        int size = (int) minute1 / 30;
        return timePlus(begin, size);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
        int position, long id) {
        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.FoodBookTimeChooseBtn,
                getLocalClassName());
        // data takes the row's text before its flag is set, so it holds the previous "t"; confirm
        // ignores that field.
        data = list.get(position).toString();
        List<JSONObject> l = new ArrayList<JSONObject>();
        try {
            for (int i = 0; i < list.size(); i++) {
                JSONObject jo = list.get(i);
                if (i == position) {
                    jo.put("t", 1);
                } else {
                    jo.put("t", 0);
                }
                l.add(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The list is refilled with the same objects, so the grid redraws with only the tapped
        // slot checked. The screen stays open until the user confirms.
        list.removeAll(list);
        for (int i = 0; i < l.size(); i++) {
            list.add(l.get(i));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the date title in step when a day is tapped on the calendar.
     */
    class calendarItemClickListener implements CalendarView.OnItemClickListener {

        @Override
        public void OnItemClick(Calendar calendar) {
            // 给上方的日期标题赋值
            time.setText(formatDate(calendar));
        }
    }

}
