/*
 * Thin front for TemplateFourWidget. initTemplateFour inflates the widget, passes the URL and
 * listeners to its init, and returns it; the navigation methods forward to the widget. Those
 * forwards do nothing before initTemplateFour because of their null checks, but setVisibility has
 * no check and needs initTemplateFour to have run.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garravio.brinotra.R;

public class TemplateFour{
	private Context context;
	private TemplateFourWidget templateFour;
	public TemplateFour(Context context) {
		this.context = context;
	}

	/**
	 * Each call inflates a new widget and replaces the stored one, so later forwards reach only
	 * the newest widget.
	 */
	public View initTemplateFour(String url, boolean isFromHome, final HomeWidgetUtil.IClickListener itemClickListener, final IDataLoadCompletedLinstener compleatedListener, ITitleChangedLinstener titleChangedListener){
		templateFour = (TemplateFourWidget) LayoutInflater.from(context).inflate(R.layout.item_template_four, null);
		templateFour.init(url, isFromHome, itemClickListener, compleatedListener, titleChangedListener);
		return templateFour;
	}

	/**
	 * Passed on to the web-view helpers chosen in TemplateFourWidget; nothing in this class calls
	 * it.
	 */
	public interface IDataLoadCompletedLinstener{
        public void onDataLoadCompleted(int tag);
        public void onHXServiceLinstener(String r, String s);
    }

    /**
     * Passed on to the web-view helpers; not called in this class.
     */
    public interface ITitleChangedLinstener{
        public void onTitleChanged(String title);
    }

	public void setVisibility(int visibility) {
		templateFour.setVisibility(visibility);
	}

	public void reload() {
		if(templateFour != null){
			templateFour.reload();
		}
	}

	public void loadHomeUrl() {
		if(templateFour != null){
			templateFour.loadHomeUrl();
		}
	}

	public void goBack() {
		if(templateFour != null){
			templateFour.goBack();
		}
	}

	public void goForward() {
		if(templateFour != null){
			templateFour.goForward();
		}
	}

	public void refreshWebview() {
		if(templateFour != null){
			templateFour.refreshWebview();
		}
	}

	public void redirectHomeUrl() {
		// This has an effect only when the widget built a HomeWebViewUtil; see
		// TemplateFourWidget.init.
		if(templateFour != null){
			templateFour.redirectHomeUrl();
		}
	}
}
