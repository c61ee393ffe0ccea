/*
 * Draws one month as a seven-column grid: row 0 holds the weekday names, and rows 1 to 6 hold the
 * days, shifted by the weekday of the 1st. Two Calendars are kept: selectDate is the chosen day
 * and showDate is the month on screen. Moving months changes only showDate, while tapping a day
 * sets both and notifies the listener. Cells are a seventh of the measured width wide and a fixed
 * 40dp high, and drawing and hit-testing use the same cell sizes.
 */
package com.garravio.brinotra.calendarv2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/**
 * 月历控件：第一行为星期，下面每行一周。点击某天即选中该天并回调 OnItemClickListener；
 * getPreviousMonth/getNextMonth 切换显示的月份并返回切换后的日期。
 */
public class CalendarView extends View {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	// 星期标题一行 + 最多六周
	private static final int ROWS = 7;

	// 选中的日期（默认今天）
	private Calendar selectDate;
	// 当前显示的月份（其中的日为切换前选中的日）
	private Calendar showDate;
	private OnItemClickListener onItemClickListener;

	private Paint textPaint;
	private Paint selectPaint;
	private float cellWidth;
	private float cellHeight;

	public interface OnItemClickListener {
		void OnItemClick(Calendar calendar);
	}

	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		selectDate = Calendar.getInstance();
		// A clone, so moving the shown month never changes the selected date.
		showDate = (Calendar) selectDate.clone();
		float density = getResources().getDisplayMetrics().density;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * density);
		selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectPaint.setColor(Color.rgb(0xE6, 0x2E, 0x2E));
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public Calendar getSelectDate() {
		return selectDate;
	}

	public Calendar getPreviousMonth() {
		return moveMonth(-1);
	}

	public Calendar getNextMonth() {
		return moveMonth(1);
	}

	private Calendar moveMonth(int amount) {
		// Calendar.add 会把 31 号收到目标月的最后一天
		showDate.add(Calendar.MONTH, amount);
		invalidate();
		// Returns a copy, so callers cannot shift the displayed month by changing the result.
		return (Calendar) showDate.clone();
	}

	// 显示月份第一天是星期几（0 为星期日）
	private int firstDayOffset() {
		Calendar c = (Calendar) showDate.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so a month whose 1st is a Wednesday
		// (4) gives 3, the column of day 1.
		return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// An unspecified width spec can report 0; the screen width is used instead so that cells
		// get a non-zero size.
		if (width == 0) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		cellWidth = width / 7f;
		cellHeight = 40 * getResources().getDisplayMetrics().density;
		// The height always covers seven rows, however many weeks the month spans.
		setMeasuredDimension(width, (int) (cellHeight * ROWS));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// (descent + ascent) / 2 is negative, so subtracting it from the cell centre lowers the
		// baseline and centres the text vertically.
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
		textPaint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellWidth * i + cellWidth / 2, cellHeight / 2 - textOffset, textPaint);
		}
		int offset = firstDayOffset();
		int days = showDate.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The selection circle is drawn only when the shown month and year match the selected
		// date's.
		boolean selectedMonth = showDate.get(Calendar.YEAR) == selectDate.get(Calendar.YEAR)
				&& showDate.get(Calendar.MONTH) == selectDate.get(Calendar.MONTH);
		for (int day = 1; day <= days; day++) {
			// Example: with offset 3, day 1 is index 3 (row 1, column 3) and day 5 is index 7 (row
			// 2, column 0).
			int index = offset + day - 1;
			float cx = cellWidth * (index % 7) + cellWidth / 2;
			float cy = cellHeight * (index / 7 + 1) + cellHeight / 2;
			if (selectedMonth && day == selectDate.get(Calendar.DAY_OF_MONTH)) {
				// The radius leaves a 2-pixel margin inside the smaller side of the cell.
				canvas.drawCircle(cx, cy, Math.min(cellWidth, cellHeight) / 2 - 2, selectPaint);
				textPaint.setColor(Color.WHITE);
			} else {
				textPaint.setColor(Color.DKGRAY);
			}
			canvas.drawText(String.valueOf(day), cx, cy - textOffset, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Consuming ACTION_DOWN is required for the view to receive the matching ACTION_UP.
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && cellWidth > 0) {
			int col = (int) (event.getX() / cellWidth);
			// Subtracting 1 skips the weekday row; a tap on that row gives row -1 and is rejected
			// below.
			int row = (int) (event.getY() / cellHeight) - 1;
			// Inverse of the drawing index: with offset 3, row 1 column 3 gives day 1, while row 1
			// column 0 gives -2 and is rejected.
			int day = row * 7 + col - firstDayOffset() + 1;
			// Taps on empty leading or trailing cells fall outside 1..days and select nothing, but
			// the event is still consumed.
			if (row >= 0 && col < 7 && day >= 1 && day <= showDate.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				selectDate = (Calendar) showDate.clone();
				selectDate.set(Calendar.DAY_OF_MONTH, day);
				// showDate is reset to the selected day so that later month moves start from it.
				// The listener receives the live selectDate object, not a copy.
				showDate = (Calendar) selectDate.clone();
				invalidate();
				if (onItemClickListener != null) {
					onItemClickListener.OnItemClick(selectDate);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
