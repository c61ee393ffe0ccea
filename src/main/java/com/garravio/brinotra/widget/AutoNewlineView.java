/*
 * Flow layout that places visible children left to right and wraps to a new row when the next
 * child would pass the content width. onMeasure and onLayout apply the same wrapping rule, so the
 * measured height matches where children end up. Dividers registered with setLine are matched to a
 * child by walking up their parents. During layout a child's dividers are shown only when the next
 * visible child stays on the same row.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动换行的布局：子View从左到右排列，一行放不下时换到下一行。
 * setLine登记子项里的分隔线，排在行末的子项不显示分隔线。
 */
public class AutoNewlineView extends ViewGroup {

	private int horizontalSpacing = 0;// 同一行子View的间距(px)
	private int verticalSpacing = 0;// 行间距(px)
	/**
	 * Dividers registered through setLine. removeAllViews is the only place they are cleared.
	 */
	private List<View> lines = new ArrayList<View>();

	public AutoNewlineView(Context context) {
		super(context);
	}

	/**
	 * @param horizontalSpacing 同一行子View的间距(dp)
	 * @param verticalSpacing 行间距(dp)
	 */
	public AutoNewlineView(Context context, int horizontalSpacing, int verticalSpacing) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		// dp are converted to px and truncated: 10 dp at density 1.5 gives 15 px, while 3 dp gives
		// 4 (from 4.5).
		this.horizontalSpacing = (int) (horizontalSpacing * density);
		this.verticalSpacing = (int) (verticalSpacing * density);
	}

	public AutoNewlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 登记子项中的分隔线
	 */
	public void setLine(View line) {
		lines.add(line);
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		lines.clear();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// Each child is measured against the parent's width spec but with an unspecified
			// height, so it reports its natural height.
			measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			// A row wraps only when it already holds something (x > 0), so a child wider than
			// maxWidth sits alone on its row instead of leaving an empty row first. With an
			// UNSPECIFIED width there is no limit, so everything stays on one row.
			if (widthMode != MeasureSpec.UNSPECIFIED && x > 0 && x + w > maxWidth) {// 换行
				x = 0;
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			// x keeps a trailing spacing after each child. With maxWidth 300, spacing 10 and
			// children 120 wide, x is 260 after two children, and 260 + 120 > 300 sends the third
			// to a new row.
			x += w + horizontalSpacing;
			// The trailing spacing is subtracted, so usedWidth is the right edge of the widest
			// row.
			usedWidth = Math.max(usedWidth, x - horizontalSpacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		int width = widthMode == MeasureSpec.UNSPECIFIED ? usedWidth + getPaddingLeft() + getPaddingRight()
				: MeasureSpec.getSize(widthMeasureSpec);
		// Height is the top of the last row plus that row's tallest child plus padding, resolved
		// against the parent's height spec.
		setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		View last = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			// This is the same wrapping test as in onMeasure, but against the final width from r -
			// l.
			boolean newRow = x > 0 && x + w > maxWidth;
			if (newRow) {
				x = 0;
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			if (last != null) {
				// Whether the previous child keeps its divider is only known once this child's row
				// is decided: it is shown only if this child stays on the same row.
				showLine(last, !newRow);
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w,
					getPaddingTop() + y + child.getMeasuredHeight());
			x += w + horizontalSpacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			last = child;
		}
		if (last != null) {
			// The last visible child is passed true, so its dividers are shown.
			showLine(last, true);
		}
	}

	/**
	 * 显示或隐藏子项的分隔线(只隐藏不占位，调用者设为GONE的不动)
	 */
	private void showLine(View child, boolean show) {
		for (View line : lines) {
			// Dividers the caller set GONE are left alone, and dividers not inside this child are
			// skipped. Hidden ones become INVISIBLE, not GONE, so the child keeps the width it had
			// when measured.
			if (line.getVisibility() == View.GONE || !isInside(line, child)) {
				continue;
			}
			line.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private boolean isInside(View view, View ancestor) {
		while (view != null) {
			if (view == ancestor) {
				return true;
			}
			// The walk climbs parents until it finds the ancestor or reaches a parent that is not
			// a View, such as the view root.
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		return false;
	}
}
