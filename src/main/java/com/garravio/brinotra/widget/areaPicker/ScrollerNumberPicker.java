package com.garravio.brinotra.widget.areaPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮选择器：上下拖动选择一项，中间两条线之间的是选中项；松手后停在最近的一项并回调endSelect
 */
public class ScrollerNumberPicker extends View {

	public interface OnSelectListener {
		/**
		 * 选择结束
		 */
		public void endSelect(int id, String text);

		/**
		 * 拖动中经过的项
		 */
		public void selecting(int id, String text);
	}

	private static final int ITEM_NUMBER = 5;// 显示的行数

	private ArrayList<String> data = new ArrayList<String>();
	private int selected = 0;
	private float offset = 0;// 拖动的距离，向下为正
	private int selecting = 0;
	private float lastY;
	private int unitHeight;
	private float normalTextSize, selectedTextSize;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSelectListener onSelectListener;

	public ScrollerNumberPicker(Context context) {
		super(context);
		init(context);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		unitHeight = (int) (40 * density);
		normalTextSize = 14 * scaledDensity;
		selectedTextSize = 16 * scaledDensity;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(density);
	}

	public void setData(ArrayList<String> data) {
		this.data = data;
		selected = 0;
		offset = 0;
		invalidate();
	}

	/**
	 * 设置选中项
	 */
	public void setDefault(int index) {
		selected = index;
		offset = 0;
		invalidate();
	}

	public String getSelectedText() {
		return data.get(selected);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(unitHeight * ITEM_NUMBER, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		int current = currentIndex();
		for (int i = 0; i < data.size(); i++) {
			float y = centerY + (i - selected) * unitHeight + offset;
			if (y < -unitHeight || y > getHeight() + unitHeight) {
				continue;
			}
			paint.setColor(i == current ? Color.BLACK : Color.GRAY);
			paint.setTextSize(i == current ? selectedTextSize : normalTextSize);
			canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - unitHeight / 2f, getWidth(), centerY - unitHeight / 2f, paint);
		canvas.drawLine(0, centerY + unitHeight / 2f, getWidth(), centerY + unitHeight / 2f, paint);
	}

	/**
	 * 当前停在中间的项
	 */
	private int currentIndex() {
		int index = selected - Math.round(offset / unitHeight);
		return Math.max(0, Math.min(data.size() - 1, index));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			selecting = selected;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 不能拖过第一项和最后一项
			offset = Math.max((selected - (data.size() - 1)) * unitHeight, Math.min(selected * unitHeight, offset));
			int index = currentIndex();
			if (index != selecting) {
				selecting = index;
				if (onSelectListener != null) {
					onSelectListener.selecting(index, data.get(index));
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selected = currentIndex();
			offset = 0;
			invalidate();
			if (onSelectListener != null) {
				onSelectListener.endSelect(selected, data.get(selected));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
