/*
 * Draws the seat map: each non-null SeatMo in seatTable becomes a rounded square whose side is
 * defWidth times mScaleFactor. Squares are placed at column × side and row × side from the offset
 * (mPosX, mPosY). Setters only store values and never redraw, so the owner must call invalidate
 * after changing scale, position or table. Colour is chosen from status first and then type, and
 * an optional linePaint outlines each seat.
 */
package com.garravio.brinotra.movie.seat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 选座座位图：seatTable[行][列] 每个座位画一个边长 defWidth*mScaleFactor 的方格，
 * 整体平移 (mPosX, mPosY)。ChoiceMovieActivityV2 负责缩放、拖动和点击判断。
 */
public class SeatTableView extends View {

	/** 已选座位 (status 100) */
	private static final int COLOR_SELECTED = 0xFFDF380F;
	/** 已售座位 (status 0) */
	private static final int COLOR_SOLD = 0xFFCCCCCC;
	/** 情侣座 (type 2) */
	private static final int COLOR_LOVERS = 0xFFFFD6E0;
	/** 可选座位 */
	private static final int COLOR_FREE = Color.WHITE;

	/**
	 * These are public fields as well as setter targets; neither way of changing them triggers a
	 * redraw.
	 */
	public float mScaleFactor = 1.f;
	public float mPosX = 0.f;
	public float mPosY = 0.f;

	private int defWidth;
	private SeatMo[][] seatTable;
	private int rowSize;
	private int columnSize;
	private Paint linePaint;
	private final Paint seatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF seatRect = new RectF();

	public SeatTableView(Context context) {
		super(context);
	}

	public SeatTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefWidth(int defWidth) {
		this.defWidth = defWidth;
	}

	public void setSeatTable(SeatMo[][] seatTable) {
		this.seatTable = seatTable;
	}

	public void setRowSize(int rowSize) {
		this.rowSize = rowSize;
	}

	public void setColumnSize(int columnSize) {
		this.columnSize = columnSize;
	}

	public void setScaleFactor(float scaleFactor) {
		this.mScaleFactor = scaleFactor;
	}

	public void setPosX(float posX) {
		this.mPosX = posX;
	}

	public void setLinePaint(Paint linePaint) {
		this.linePaint = linePaint;
	}

	public int getRowSize() {
		return rowSize;
	}

	public int getColumnSize() {
		return columnSize;
	}

	/**
	 * 缩放后的座位边长
	 */
	public float getSeatWidth() {
		// Example: defWidth 40 at scale 1.5 gives 60-pixel cells.
		return defWidth * mScaleFactor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (seatTable == null) {
			return;
		}
		float width = getSeatWidth();
		// An eighth of the cell is inset on every side, so a 60-pixel cell draws a 45-pixel seat
		// with a 7.5-pixel corner radius.
		float gap = width / 8;
		// Bounded by both the stated sizes and the array lengths, so an array shorter than rowSize
		// or columnSize is never indexed past its end.
		for (int i = 0; i <= rowSize && i < seatTable.length; i++) {
			for (int j = 0; j <= columnSize && j < seatTable[i].length; j++) {
				SeatMo seat = seatTable[i][j];
				// A null entry leaves its cell empty.
				if (seat == null) {
					continue;
				}
				float left = mPosX + j * width;
				float top = mPosY + i * width;
				// 不在可见范围内的座位不画
				if (left + width < 0 || left > getWidth() || top + width < 0 || top > getHeight()) {
					continue;
				}
				seatRect.set(left + gap, top + gap, left + width - gap, top + width - gap);
				seatPaint.setColor(getSeatColor(seat));
				canvas.drawRoundRect(seatRect, gap, gap, seatPaint);
				if (linePaint != null) {
					canvas.drawRoundRect(seatRect, gap, gap, linePaint);
				}
			}
		}
	}

	private int getSeatColor(SeatMo seat) {
		// Order matters: status 100 wins over everything, then any status at or below 0 draws as
		// sold before type is checked, so a sold type-2 seat is grey.
		if (seat.status == 100) {
			return COLOR_SELECTED;
		} else if (seat.status <= 0) {
			return COLOR_SOLD;
		} else if (seat.type == 2) {
			return COLOR_LOVERS;
		}
		return COLOR_FREE;
	}
}
