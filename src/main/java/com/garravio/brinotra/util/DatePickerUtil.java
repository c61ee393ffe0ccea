/*
 * Shows a bottom-anchored dialog of number pickers for year, month and, optionally, day, and
 * reports the choice through OnDateChangedListener when the select text is tapped. Both
 * shareDialog overloads inflate the same layout, wire the spinners and then call JudgeMonth, which
 * sets the day spinner's range from the month and the leap-year rule. The year-month overload
 * hides the day spinner and uses the i-prefixed listeners, which render only year and month. The
 * full-date overload uses the m-prefixed listeners, which also read back and render the day.
 * shareDialog must run before any listener or JudgeMonth can fire, since it creates the lists and
 * views they use.
 */
package com.garravio.brinotra.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.tools.numberpicker.NumberPicker;

import java.util.Arrays;
import java.util.List;

public class DatePickerUtil
{

    /**
     * Months with 31 days. They are stored as strings because JudgeMonth tests membership with
     * String.valueOf(mMonth); month 2 is in neither list and falls through to the February branch.
     */
    private static String[] MONTHS_BIG = { "1", "3", "5", "7", "8", "10", "12" };
    /**
     * Months with 30 days.
     */
    private static String[] MONTHS_LITTLE = { "4", "6", "9", "11" };
    private Dialog dialog;
    private Context context;
    /**
     * Only the full-date overload sets this; after a year-month dialog the callback still receives
     * whatever mDay last held, which is 0 on a fresh instance.
     */
    private int mDay;
    private int mMonth;
    private int mYear;
    private NumberPicker mDaySpinner;
    private NumberPicker mMonthSpinner;
    private NumberPicker mYearSpinner;
    private TextView dateText, dateSelect;
    private List<String> listBig;
    private List<String> listLittle;

    public DatePickerUtil(Context context)
    {
        this.context = context;
    }

    /**
     * Year listener for the year-month dialog: it still calls JudgeMonth on the hidden day
     * spinner, but it shows only year and month and never touches mDay.
     */
    private NumberPicker.OnValueChangeListener iOnYearChangedListener = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            mYear = mYearSpinner.getValue();
            JudgeMonth();
            dateText.setText(mYear + DatePickerUtil.this.context.getResources().getString(R.string.date_picker_util_year) + mMonth
                    + DatePickerUtil.this.context.getResources().getString(R.string.date_picker_util_month));
        }
    };
    /**
     * Month counterpart of the listener above, with the same year-month-only text.
     */
    private NumberPicker.OnValueChangeListener iOnMonthChangedListener = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            mMonth = mMonthSpinner.getValue();
            JudgeMonth();
            dateText.setText(mYear + DatePickerUtil.this.context.getResources().getString(R.string.date_picker_util_year) + mMonth
                    + DatePickerUtil.this.context.getResources().getString(R.string.date_picker_util_month));
        }
    };

    /**
     * Year listener for the full-date dialog; only a February range changes with the year, e.g.
     * 2024 to 2023 lowers the maximum from 29 to 28.
     */
    private NumberPicker.OnValueChangeListener mOnYearChangedListener = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            mYear = mYearSpinner.getValue();
            // Changing the maximum can make the day spinner clamp its value (29 February in a
            // year that is not a leap year), so mDay is read back from the spinner.
            JudgeMonth();
            mDay = mDaySpinner.getValue();
            dateText.setText(mYear + DatePickerUtil.this.context.getResources().getString(R.string.date_picker_util_year) + mMonth
                    + DatePickerUtil.this.context.getResources().getString(R.string.date_picker_util_month) + mDay
                    + DatePickerUtil.this.context.getResources().getString(R.string.date_picker_util_day));
        }
    };
    /**
     * mDay is read after JudgeMonth so that it reflects the day spinner's value under the new
     * range, e.g. switching from January to April while on day 31 lowers the maximum to 30.
     */
    private NumberPicker.OnValueChangeListener mOnMonthChangedListener = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            mMonth = mMonthSpinner.getValue();
            JudgeMonth();
            mDay = mDaySpinner.getValue();
            dateText.setText(mYear + DatePickerUtil.this.context.getResources().getString(R.string.date_picker_util_year) + mMonth
                    + DatePickerUtil.this.context.getResources().getString(R.string.date_picker_util_month) + mDay
                    + DatePickerUtil.this.context.getResources().getString(R.string.date_picker_util_day));
        }
    };
    /**
     * A day change never alters the range, so only mDay and the text are refreshed.
     */
    private NumberPicker.OnValueChangeListener mOnDayChangedListener = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal)
        {
            mDay = mDaySpinner.getValue();
            dateText.setText(mYear + DatePickerUtil.this.context.getResources().getString(R.string.date_picker_util_year) + mMonth
                    + DatePickerUtil.this.context.getResources().getString(R.string.date_picker_util_month) + mDay
                    + DatePickerUtil.this.context.getResources().getString(R.string.date_picker_util_day));
        }
    };

    /**
     * 日期监听器
     */
    public interface OnDateChangedListener
    {
        public void onDateTimeChanged(int y, int m, int d);
    }

    /**
     * Set through setOnDateChangedListener; when null, tapping select just closes the dialog.
     */
    private OnDateChangedListener mOnDateChangedListener;

    public void setOnDateChangedListener(OnDateChangedListener callback)
    {
        mOnDateChangedListener = callback;
    }

    /**
     * Passes the current fields as they stand, with no range check.
     */
    private void onDateChanged()
    {
        if (mOnDateChangedListener != null)
        {
            mOnDateChangedListener.onDateTimeChanged(mYear, mMonth, mDay);
        }
    }

    /**
     * Year-month picker. month should lie in 1..12 and year in 1900..2050, the spinner ranges set
     * below.
     */
    public void shareDialog(int year, int month)
    {
        this.mYear = year;
        this.mMonth = month;
        // The lists are built here on every call, and JudgeMonth depends on them, so it must not
        // run before this point.
        listBig = Arrays.asList(MONTHS_BIG);
        listLittle = Arrays.asList(MONTHS_LITTLE);
        dialog = new Dialog(context, R.style.FullScreenDialog);
        View viewDialog = LayoutInflater.from(context).inflate(R.layout.date_dialog, null);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The window is sized after show(): full width from Common.getWidth and content height,
        // placed at the bottom.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.addContentView(viewDialog, linearParams);
        dialog.show();
        dialog.getWindow().setLayout(Common.getWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT);

        // Back dismisses the dialog; returning false leaves the key for the dialog's own handling
        // as well.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dialog.dismiss();
                }
                return false;
            }
        });

        mYearSpinner = (NumberPicker) viewDialog.findViewById(R.id.np_year);
        mMonthSpinner = (NumberPicker) viewDialog.findViewById(R.id.np_month);
        mDaySpinner = (NumberPicker) viewDialog.findViewById(R.id.np_day);
        dateText = (TextView) viewDialog.findViewById(R.id.date_text);
        dateSelect = (TextView) viewDialog.findViewById(R.id.date_select);

        // This overload has no day, so the day spinner and its label are hidden.
        mDaySpinner.setVisibility(View.GONE);
        TextView dateDay = (TextView) viewDialog.findViewById(R.id.date_dialog_day);
        dateDay.setVisibility(View.GONE);
        dateText.setText(mYear + context.getResources().getString(R.string.date_picker_util_year) + mMonth
                + context.getResources().getString(R.string.date_picker_util_month));

        // Year range offered by the picker; the starting year is set after the bounds so that it
        // falls inside them.
        mYearSpinner.setMinValue(1900);
        mYearSpinner.setMaxValue(2050);
        mYearSpinner.setValue(mYear);
        mYearSpinner.setOnValueChangedListener(iOnYearChangedListener);

        mMonthSpinner.setMaxValue(12);
        mMonthSpinner.setMinValue(1);
        mMonthSpinner.setValue(mMonth);
        mMonthSpinner.setOnValueChangedListener(iOnMonthChangedListener);

        // Sets the hidden day spinner's range for the starting month, keeping it consistent with
        // later listener calls.
        JudgeMonth();
        // Reports the current year and month (and the stored mDay) and then closes the dialog.
        dateSelect.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onDateChanged();
                dialog.dismiss();
            }
        });
    }

    /**
     * Full-date picker; day should fit the month, e.g. 31 only for months in MONTHS_BIG.
     */
    public void shareDialog(int year, int month, int day)
    {
        this.mYear = year;
        this.mMonth = month;
        this.mDay = day;
        listBig = Arrays.asList(MONTHS_BIG);
        listLittle = Arrays.asList(MONTHS_LITTLE);
        dialog = new Dialog(context, R.style.FullScreenDialog);
        View viewDialog = LayoutInflater.from(context).inflate(R.layout.date_dialog, null);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.addContentView(viewDialog, linearParams);
        dialog.show();
        dialog.getWindow().setLayout(Common.getWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dialog.dismiss();
                }
                return false;
            }
        });

        mYearSpinner = (NumberPicker) viewDialog.findViewById(R.id.np_year);
        mMonthSpinner = (NumberPicker) viewDialog.findViewById(R.id.np_month);
        mDaySpinner = (NumberPicker) viewDialog.findViewById(R.id.np_day);
        dateText = (TextView) viewDialog.findViewById(R.id.date_text);
        dateSelect = (TextView) viewDialog.findViewById(R.id.date_select);
        dateText.setText(mYear + context.getResources().getString(R.string.date_picker_util_year) + mMonth
                + context.getResources().getString(R.string.date_picker_util_month) + mDay
                + context.getResources().getString(R.string.date_picker_util_day));

        mYearSpinner.setMinValue(1900);
        mYearSpinner.setMaxValue(2050);
        mYearSpinner.setValue(mYear);
        mYearSpinner.setOnValueChangedListener(mOnYearChangedListener);

        mMonthSpinner.setMaxValue(12);
        mMonthSpinner.setMinValue(1);
        mMonthSpinner.setValue(mMonth);
        mMonthSpinner.setOnValueChangedListener(mOnMonthChangedListener);

        // JudgeMonth must run before setValue(mDay) so that the maximum already covers the
        // starting day, e.g. 31 January needs a maximum of 31 first.
        JudgeMonth();
        mDaySpinner.setValue(mDay);
        mDaySpinner.setOnValueChangedListener(mOnDayChangedListener);
        dateSelect.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onDateChanged();
                dialog.dismiss();
            }
        });
    }

    /**
     * Sets the day spinner's range for mMonth and mYear. Any month in neither list, 2 included,
     * takes the leap-year branch.
     */
    private void JudgeMonth()
    {
        if (listBig.contains(String.valueOf(mMonth)))
        {
            mDaySpinner.setMaxValue(31);
            mDaySpinner.setMinValue(1);
        }
        else if (listLittle.contains(String.valueOf(mMonth)))
        {
            mDaySpinner.setMaxValue(30);
            mDaySpinner.setMinValue(1);
        }
        else
        {
            // Gregorian leap rule: 2024 gives 29; 1900 is divisible by 100 but not by 400 and
            // gives 28; 2000 is divisible by 400 and gives 29.
            if ((mYear % 4 == 0 && mYear % 100 != 0) || mYear % 400 == 0)
            {
                mDaySpinner.setMaxValue(29);
                mDaySpinner.setMinValue(1);
            }
            else
            {
                mDaySpinner.setMaxValue(28);
                mDaySpinner.setMinValue(1);
            }
        }
    }
}
