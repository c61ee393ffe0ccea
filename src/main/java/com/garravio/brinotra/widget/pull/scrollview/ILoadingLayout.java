package com.garravio.brinotra.widget.pull.scrollview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Contract for the loading header or footer of a pull-to-refresh view. It sets the text shown
 * while pulling, on release and while refreshing, the last-updated text, the refresh drawable and
 * the typeface.
 */
public interface ILoadingLayout {

	/**
	 * 设置释放以刷新的状态显示内容
	 * 
	 * @param releaseLabel
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 设置拉动刷新的状态下显示内容
	 * 
	 * @param pullLabel
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 设置刷新中的状态下显示内容
	 * 
	 * @param refreshingLabel
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 设置最后更新时间的内容
	 * 
	 * @param lastUpdatedLabel
	 */
	public void setLastUpdatedLabel(CharSequence lastUpdatedLabel);

	/**
	 * 设置正在刷新的动画
	 * 
	 * @param drawable
	 */
	public void setLoadingDrawable(Drawable drawable);

	/**
	 * 设置字体样式
	 * 
	 * @param set
	 */
	void setTextTypeface(Typeface set);

}
