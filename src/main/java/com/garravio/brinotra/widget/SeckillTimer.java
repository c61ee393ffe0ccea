/*
 * Shows either a day-hour-minute-second countdown to a start time or a state badge once that time
 * has been reached. init compares the current time with the begin and end times and picks one of
 * three states. Only the not-yet-started state calls show, which splits the remaining seconds into
 * four zero-padded fields. Nothing in this class repeats the call, so the figures change only when
 * init runs again.
 */
package com.garravio.brinotra.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

public class SeckillTimer extends LinearLayout {

    private Context context;

    private LayoutInflater inflater;
    public static final int MSG_WHAT = 1000;

    private static final String TAG = "======== SeckillTimer ========\n";

    private RelativeLayout rel;
    private LinearLayout lin;

    private TextView firstTimeText, secondTimeText, thirdTimeText, fourthTimeText, symbolOneText, symbolTwoText,
            symbolThreeText, symbolFourText, timeOverText;

    /**
     * Hold the figures from the most recent show call.
     */
    private long day, hour, minute, second;

    @SuppressLint("InflateParams")
    public SeckillTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.seckill_timer_view, null);

        rel = (RelativeLayout) view.findViewById(R.id.seckill_timer_view_rel);
        lin = (LinearLayout) view.findViewById(R.id.seckill_timer_view_lin);

        firstTimeText = (TextView) view.findViewById(R.id.first_time_text);
        secondTimeText = (TextView) view.findViewById(R.id.second_time_text);
        thirdTimeText = (TextView) view.findViewById(R.id.third_time_text);
        fourthTimeText = (TextView) view.findViewById(R.id.fourth_time_text);

        symbolOneText = (TextView) view.findViewById(R.id.symbol_one_text);
        symbolTwoText = (TextView) view.findViewById(R.id.symbol_two_text);
        symbolThreeText = (TextView) view.findViewById(R.id.symbol_three_text);
        symbolFourText = (TextView) view.findViewById(R.id.symbol_four_text);

        timeOverText = (TextView) view.findViewById(R.id.time_over_text);

        addView(view);

        // Only when the hosting context's class has this exact name is the background made partly
        // see-through (alpha 175 of 255); every other context gets it fully opaque.
        if (context.getClass().getName().equals("com.garravio.brinotra.groupon.GrouponListActivity")) {
            view.getBackground().setAlpha(175);
        } else {
            view.getBackground().setAlpha(255);
        }
    }

    public void init(long curTime, long seckillBeginTime, long seckillEndTime) {
        // If the begin time is not before the end time, a toast is shown and init returns without
        // changing any view.
        if (compare(seckillBeginTime, seckillEndTime) >= 0) {
            Toast.makeText(context, context.getResources().getString(R.string.seckill_timer_time_setting_worry), Toast.LENGTH_SHORT).show();
            return;
        }
        if (compare(curTime, seckillBeginTime) < 0) {
            rel.setVisibility(VISIBLE);
            lin.setVisibility(GONE);
            // The gap is divided by 1000, so show receives whole seconds; for example, 90061000
            // becomes 90061.
            long timeDifference = (seckillBeginTime - curTime) / 1000;
            show(timeDifference);
        } else if (compare(curTime, seckillBeginTime) >= 0 && compare(curTime, seckillEndTime) < 0) {
            // INVISIBLE keeps the countdown's space in the layout while the badge panel is shown.
            rel.setVisibility(INVISIBLE);
            lin.setVisibility(VISIBLE);
            timeOverText.setBackground(context.getResources().getDrawable(R.drawable.ic_buying));
        } else {
            // A current time at or after the end reaches this branch and shows the ended badge.
            rel.setVisibility(INVISIBLE);
            lin.setVisibility(VISIBLE);
            timeOverText.setBackground(context.getResources().getDrawable(R.drawable.ic_end));

        }

    }

    /**
     * Returns x minus y, so the sign tells which time comes first and zero means they are equal.
     */
    private long compare(long xTime, long yTime) {
        long result = (xTime - yTime);
        return result;
    }

    private void show(final long timeDifference) {
        // Worked example for 90061 seconds: day is 1; the remainder 3661 gives hour 1; 90061 mod
        // 3600 is 61, giving minute 1; and second is 1.
        day = timeDifference / (60 * 60 * 24);
        hour = (timeDifference % (60 * 60 * 24)) / (60 * 60);
        minute = (timeDifference % (60 * 60)) / 60;
        second = timeDifference % 60;

        // Values 0 to 9 get a leading zero, such as "01", while a day count of 100 or more prints
        // all its digits.
        String d = day < 10 && day >= 0 ? "0" + day : day + "";
        String h = hour < 10 && hour >= 0 ? "0" + hour : hour + "";
        String m = minute < 10 && minute >= 0 ? "0" + minute : minute + "";
        String s = second < 10 && second >= 0 ? "0" + second : second + "";
        Common.println(d + "天, " + h + "时, " + m + "分, " + s + "秒");
        firstTimeText.setText(d);
        secondTimeText.setText(h);
        thirdTimeText.setText(m);
        fourthTimeText.setText(s);
    }

}
